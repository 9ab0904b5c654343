/*
 * Makes sure the local drug database file exists, and downloads and unpacks it when it does not.
 * The task's background step only checks for the file; onPostExecute then either finishes at once
 * or calls update. update fetches the version list with Volley, picks one entry and starts
 * DatabaseDownloadTask, which streams its zip into the temp folder and extracts it into the
 * database folder. Success leads to finish, and failure leads to notDown, whose Retry button calls
 * update again. The progress dialog created in onPreExecute is shared by both tasks, so update and
 * finish rely on onPreExecute having run first.
 */
package com.talbeno.pocketpill.drugdictionary.updatePackage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.entities.ContentVersion;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;

public class DatabaseUpdater extends AsyncTask<String, Integer, Boolean> {
    /**
     * Created in onPreExecute and dismissed in finish; the download task also sets its progress
     * and messages.
     */
    ProgressDialog progressDialog;

    Context context;
    String dbFolder;
    String tempFolder;
    String dbPath;
    ContentVersionManager versionManager;

    /**
     * These three stream fields belong to the outer object but are opened and closed by
     * DatabaseDownloadTask.doInBackground.
     */
    FileOutputStream fileOutputStream;

    InputStream inputStream;

    HttpURLConnection connection;

    String updateUrl;

    private RequestQueue requestQueue;

    /**
     * Key and value stored through AppUtils.setString when finish runs.
     */
    public static final String DB_STATUS = "db_status";
    public static final String COMPLETED = "completed";

    public DatabaseUpdater(Context context)
    {
        this.context = context;
        // The temp folder sits inside the database folder only if the string resource ends with a
        // path separator; otherwise it is a sibling folder whose name ends in "temp".
        tempFolder = context.getString(R.string.database_src_floder)+ "temp";
        dbFolder = context.getString(R.string.database_src_floder);
        dbPath = context.getString(R.string.database_src_floder) + context.getString(R.string.new_database_name);
        updateUrl = AppPreferences.getBaseUrl(context) + context.getString(R.string.getUpdateUrl);

        File df = new File(context.getString(R.string.database_src_floder));
        // mkdirs creates missing parents and its result is ignored, so an existing folder is not
        // an error.
        df.mkdirs();

        File file = new File(tempFolder);
        file.mkdirs();

        versionManager = new ContentVersionManager();
    }
    @Override
    protected Boolean doInBackground(String... params) {
        // Only the file's existence is checked, not its content or version.
        return new File(dbPath).exists();
    }

    // the dialogs and the request are the UI thread's work
    @Override
    protected void onPostExecute(Boolean exists) {
            if (exists)
            {
                finish(true);
            }
            else
            {
                update();
            }
    }

    public void finish(boolean result){
        try
        {
            // If the dialog is null or any step throws, the empty catch below skips the remaining
            // steps silently, including starting the next task or service.
            progressDialog.dismiss();
            AppUtils.setString(context, DB_STATUS, COMPLETED);
            FileUtils.deleteDir(new File(tempFolder));
            EventBus.send("Downloaded_drug_refresh_fragment");

            // Nothing stored yet: download it, otherwise start the update service
            if (AppPreferences.getAll(context).size() == 0)
            {
                new GroupsDownloadTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
            else
            {
                Intent intent = new Intent(context, UpdateService.class);
                context.startService(intent);
            }
        }catch (Exception ex){}
    }

    public void notDown()
    {
        // Default message for a server-side failure; it is replaced below when the device reports
        // no connectivity.
        String message = "Apologies, we are having difficulty connecting to our servers..Please check back in 30 mins.";
        if (!AppUtils.isDeviceOnline(context)) {
            message = "please check your internet connection and retry...";
        }
        // The partial database file is removed so the next existence check does not treat it as
        // present.
        new File(dbPath).delete();
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context);
        builder.setMessage(message).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                update();
            }
        });
        AlertDialog dialog = builder.create();
        // The dialog can only be closed through Retry, which reruns update on this same object and
        // reuses its progress dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Welcome Onboard. We are glad to have you here.");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.show();
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        // 999 is sent by update's error listener as a signal, not a percentage; percentage
        // progress goes through DatabaseDownloadTask instead.
        if (progress[0] == 999)
        {
            progressDialog.setMessage("Check your internet connection...");
        }
    }


    public void update()
    {
        try
        {
            progressDialog.setMessage("Welcome Onboard. We are glad to have you here.");
            // A new request queue is created on every call, including each Retry.
            requestQueue = Volley.newRequestQueue(context);

            JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, updateUrl, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {

                    List<ContentVersion> downloadList = versionManager.processUpdate(jsonArray);

                    // processUpdate returns null when any element lacks a required field or has
                    // the wrong type, so one bad entry fails the whole response.
                    if(downloadList == null || downloadList.isEmpty()){
                        notDown();
                    }else{
                        // Prefer the entry with id 1, fall back to the first one
                        ContentVersion baseContent = downloadList.get(0);
                        // For ids 3, 1, 7 the entry with id 1 is chosen; for ids 4, 5 the first
                        // entry, id 4, is used.
                        for(int i=0; i < downloadList.size(); i++)
                        {
                            if (downloadList.get(i).id ==1)
                            {
                                baseContent = downloadList.get(i);
                                break;
                            }
                        }
                        // Only the chosen entry's filePath is downloaded, always to temp/1.zip,
                        // overwriting any earlier file of that name.
                        new DatabaseDownloadTask(downloadList, baseContent.filePath, tempFolder + "/1.zip").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Signals onProgressUpdate to switch the dialog message to a connection hint.
                    publishProgress(999);
                    notDown();
                    volleyError.printStackTrace();
                }
            });

            requestQueue.add(request);
        }
        catch (Exception ex)
        {
            Log.d("downloaderr", String.valueOf(ex.getMessage()));
            notDown();
        }
    }


    /**
     * Streams one zip from URL to the file at PATH on a pool thread, then extracts it into
     * dbFolder; the boolean result chooses between finish and notDown.
     */
    private class DatabaseDownloadTask extends AsyncTask<String, Integer, Boolean> {
        String URL;
        String PATH;
        List<ContentVersion> allDownloadList;

        public DatabaseDownloadTask(List<ContentVersion> allDownloadList,String URL, String PATH)
        {
            this.allDownloadList = allDownloadList;
            this.URL = URL;
            this.PATH = PATH;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                URL url = new URL(URL);

                int count;

                File file = new File(PATH);

                // This connection is used only to read the content length; the bytes come from a
                // second stream opened by url.openStream.
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();
                // download the file
                inputStream = url.openStream();
                fileOutputStream = new FileOutputStream(file);

                byte data[] = new byte[1024];
                long total = 0;

                int prog = 0;
                publishProgress(prog, fileLength);

                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    int progrs = (int) (total * 100 / fileLength);
                    // A value is published only when the whole percentage changes, so each
                    // milestone in onProgressUpdate appears at most once, and only if the
                    // percentage lands exactly on it.
                    if (progrs % 1 == 0 && prog != progrs)
                    {
                        prog = progrs;
                        publishProgress(prog, fileLength);
                    }
                    fileOutputStream.write(data, 0, count);
                }
                // Extraction runs on this background thread before true is returned, so if it
                // throws, the task returns false just as a failed download does.
                FileUtils.extractFolder(PATH, dbFolder);
                return true;
            } catch (Exception ex) {
                // Any failure, including a malformed URL, removes the database file so the
                // existence check stays false.
                new File(dbPath).delete();

                return false;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // Disconnect covers only the connection used for the length; the stream from
                // openStream is closed above.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result)
            {
               DatabaseUpdater.this.finish(true);
            }
            else
            {
                // Deleted again here on the UI thread before the retry dialog appears.
                new File(dbPath).delete();

                if (!AppUtils.isDeviceOnline(context))
                {
                    Toast.makeText(context, "Check your internet connection...", Toast.LENGTH_LONG).show();
                }
                // The toast covers only the offline case, while notDown shows the retry dialog on
                // every failure.
                DatabaseUpdater.this.notDown();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            // progress[0] is the percentage; the second value, the file length, is not read here.
            progressDialog.setProgress(progress[0]);
            if (progress[0] == 25)
            {
                progressDialog.setMessage("Setting up for offline use..");
            }
            if (progress[0] == 50)
            {
                progressDialog.setMessage("It will take 1-5 mins depending on your internet speed..");
            }
            if (progress[0] == 75)
            {
                progressDialog.setMessage("2000 Generic Drugs and 100,000+ Brands at your fingertips..");
            }
        }
    }
}
