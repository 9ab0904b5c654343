/*
 * Runs a background update of the local drug database each time the service is started. Control
 * passes through a chain of asynchronous steps: a Volley request fetches the server's content
 * version list, moreDownload compares it with the locally stored versions, DownloadTask saves each
 * new version as a zip in a temp folder, and ProcessTask unpacks those zips and writes their CSV
 * rows into the ORMLite and full-text search tables. The helper and writable database opened in
 * moreDownload are fields that ProcessTask reads, so that step must come first. A finished update
 * ends in finish, which also deletes the temp folder, and a failed server request ends in a direct
 * onDestroy call.
 */
package com.talbeno.pocketpill.drugdictionary.updatePackage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.entities.ContentVersion;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;

import org.json.JSONArray;

public class UpdateService extends Service {

    /**
     * Returning null means clients cannot bind, so the service is driven only by start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Called by the system, and also directly by finish and by the failure paths of update;
        // stopSelf asks the system to stop this started service.
        stopSelf();
        super.onDestroy();

    }

    /**
     * process UpdateTask - is the main process of update. First, request the
     * latest content version on the server, compare with local and a set of
     * new content that need to be downloaded Then invoke DownloadTask will
     * perform the function of downloading content If there is new content, the
     * download is complete, it will be responsible for processing the write
     * also called ProcessTask
     *
     */

    public class UpdateTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * tempFolder holds the downloaded zips and their extracted folders; it is built by
         * appending "temp" directly to the database folder string, with no separator added.
         */
        String tempFolder, updateUrl, dbPath, dbFolder;
        /**
         * dbHelper and sqLiteDatabase stay null until moreDownload assigns them, and ProcessTask
         * reads both, so processing depends on moreDownload having run first.
         */
        OrmliteHelper dbHelper;
        DownloadTask downloadTask;
        ContentVersionManager versionManager;
        SQLiteDatabase sqLiteDatabase;
        Context context;

        public UpdateTask(Context context) {
            this.context = context;
            tempFolder = context.getString(R.string.database_src_floder) + "temp";
            dbFolder = context.getString(R.string.database_src_floder);
            dbPath = context.getString(R.string.database_src_floder) + context.getString(R.string.new_database_name);
            // The update URL is the stored base URL with the update path from resources appended
            // directly.
            updateUrl = AppPreferences.getBaseUrl(context) + context.getString(R.string.getUpdateUrl);
            // Both folders are created before any download; mkdirs does nothing when a folder
            // already exists.
            new File(context.getString(R.string.database_src_floder)).mkdirs();
            new File(tempFolder).mkdirs();
            versionManager = new ContentVersionManager();
        }

        /**
         * process UpdateTask - is the main process of update. First, request
         * the latest content version on the server, compare with local and a
         * set of new content that need to be downloaded Then invoke
         * DownloadTask will perform the function of downloading content If
         * there is new content, the download is complete, it will be
         * responsible for processing the write
         */
        @Override
        protected Boolean doInBackground(String... arg0) {
            // update only queues the request and returns, so this result is true once the request
            // is queued, not when the update ends; the rest of the chain runs from the Volley
            // callback.
            update();
            return true;
        }

        /**
         * Success and failure take the same path: the temp folder with every downloaded zip and
         * extracted CSV is removed, then the service is ended.
         */
        public void finish(boolean isSuccess) {
            FileUtils.deleteDir(new File(tempFolder));
            UpdateService.this.onDestroy();
        }

        /**
         * Runs on the thread that delivers the Volley response, which is the main thread by
         * default. It opens the shared helper and writable database, reads the versions recorded
         * locally, and asks versionManager.process which entries of the server list must be
         * fetched.
         */
        public void moreDownload(List<ContentVersion> list) {
            try {
                dbHelper = OpenHelperManager.getHelper(context,
                        OrmliteHelper.class);
                sqLiteDatabase = dbHelper.getWritableDatabase();
            } catch (Exception e) {
            }
            try {
                List<ContentVersion> localList = versionManager
                        .getContentListFromDatabase(dbHelper);
                // With no local version rows there is nothing to compare against, so the update
                // stops as failed without downloading anything.
                if (localList == null || localList.size() < 1) {
                    finish(false);
                } else {
                    List<ContentVersion> downloadList = versionManager.process(list,
                            localList);
                    // Example: if process returns versions 4 and 5, one DownloadTask fetches both
                    // in turn; an empty or null result ends the update as successful with nothing
                    // fetched.
                    if (downloadList != null && downloadList.size() != 0) {
                        downloadTask = new DownloadTask(downloadList,
                                tempFolder);
                        // Running on the shared thread pool keeps it from queuing behind other
                        // AsyncTasks on the default serial executor.
                        downloadTask.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
                    } else {
                        finish(true);
                    }
                }
            } catch (Exception e) {
            }

        }

        /**
         * Queues one GET request expecting a JSON array from updateUrl; a new request queue is
         * created on each call.
         */
        public void update() {
            try {
                // request the version content list - content version processing
                // is complete progressive download
                Volley.newRequestQueue(context).add(
                        new JsonArrayRequest(Method.GET, updateUrl,
                                new Listener<org.json.JSONArray>() {

                                    @Override
                                    public void onResponse(org.json.JSONArray response) {
                                        // processUpdate turns the JSON array into ContentVersion
                                        // objects, and only a non-null list continues to
                                        // moreDownload.
                                        List<ContentVersion> list = versionManager
                                                .processUpdate(response);
                                        if (list != null) {
                                            moreDownload(list);
                                        }
                                    }
                                }, new ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network or parse failure ends the service at once, leaving the
                                // temp folder that the constructor created.
                                UpdateService.this.onDestroy();
                                error.printStackTrace();
                            }
                        }));

            } catch (Exception e) {
                // An exception while building or queuing the request also ends the service.
                UpdateService.this.onDestroy();
            }

        }


        /**
         * ProcessTask - execute data processing write after
         * the download is complete
         */
        private class ProcessTask extends AsyncTask<String, Integer, Boolean> {
            /**
             * These are the versions fetched by DownloadTask; each id names a zip in tempFolder
             * and, after a full import, becomes a row in the content table.
             */
            List<ContentVersion> downloadList;

            public ProcessTask(List<ContentVersion> downloadList) {
                this.downloadList = downloadList;
            }

            @Override
            protected Boolean doInBackground(String... arg0) {
                // Extraction and CSV import run off the main thread; onPostExecute then gets this
                // result on the main thread.
                return processAfterDownload(downloadList);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Version rows are written only when every CSV of every version was imported, so
                // after a failed import those versions stay absent from the local content table.
                if (result) {
                    try {
                        RuntimeExceptionDao runtimeExceptionDao = dbHelper
                                .getRuntimeExceptionContentDao();
                        for (int i = 0; i < downloadList.size(); i++) {
                            // One create runs per downloaded version; an exception here is
                            // swallowed, and finish still receives the import result.
                            runtimeExceptionDao.create(downloadList.get(i));
                        }
                    } catch (Exception e) {
                    }
                }
                // finish runs for both results, and only after the version rows have been written.
                finish(result);
            }

            public boolean processAfterDownload(List<ContentVersion> downloadList) {
                // Returns true only if every generic and brand import reported success; an
                // exception while extracting or importing any version leaves the loop and returns
                // false.
                boolean isSuccess = false;
                try {
                    long[] list = new long[downloadList.size()];
                    for (int i = 0; i < downloadList.size(); i++) {
                        list[i] = downloadList.get(i).id;
                    }
                    // Sorting applies the versions in ascending id order whatever order they were
                    // downloaded in; for example ids 7, 3, 5 are imported as 3, 5, 7, so where two
                    // versions carry the same row id, createOrUpdate leaves the row from the
                    // higher version.
                    Arrays.sort(list);
                    boolean allSucceeded = true;
                    for (Long fileId : list) {
                        // extract folder
                        String downloadFile = tempFolder + "/" + fileId;
                        // Each zip named <id>.zip is unpacked into a folder named <id> beside it,
                        // where generic.csv and brand.csv are read.
                        new File(downloadFile).mkdirs();
                        FileUtils.extractFolder(tempFolder + "/" + fileId
                                + ".zip", downloadFile);
                        // For each version, generic drugs are imported before brands.
                        boolean genericSucceeded = processGenericCsv(downloadFile
                                + "/generic.csv", fileId);
                        boolean brandSucceeded = processBrandCsv(downloadFile
                                + "/brand.csv", fileId);
                        // Both imports run before the && is evaluated, so one failure does not
                        // skip later versions; for example, if version 3's brand.csv fails,
                        // versions 5 and 7 are still imported, but the method returns false.
                        allSucceeded = allSucceeded && genericSucceeded && brandSucceeded;
                    }
                    isSuccess = allSucceeded;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("app", String.valueOf(e.getMessage()));
                }
                return isSuccess;
            }

            /**
             * Process the data after completing the download can be read
             * processed data and then write to the database
             */
            public boolean processBrandCsv(final String csvFile,
                                           final long versionId) {
                // result stays true unless an exception other than NoSuchElementException escapes
                // the transaction; a NoSuchElementException is treated as success.
                boolean result = true;
                try {
                    // callInTransaction commits when call returns and rolls back when it throws,
                    // so a failure that escapes call undoes this file's writes made through the
                    // connection source.
                    TransactionManager.callInTransaction(
                            dbHelper.getConnectionSource(),
                            new Callable<Void>() {
                                public Void call() throws IOException {
                                    RuntimeExceptionDao<Brands, Integer> brandsDao = dbHelper
                                            .getRuntimeExceptionBrandsDao();
                                    InputStreamReader fileStream = new InputStreamReader(
                                            new FileInputStream(new File(csvFile)));
                                    com.opencsv.CSVReader csv = new com.opencsv.CSVReader(
                                            fileStream);
                                    String[] values = null;
                                    // Every line, the first included, is passed to fromString as
                                    // one brand record.
                                    while ((values = csv.readNext()) != null) {
                                        // fromString sits outside the per-row try blocks, so if it
                                        // throws, the exception leaves call and the whole brand
                                        // file's transaction is rolled back.
                                        Brands brands = new Brands()
                                                .fromString(values);
                                        try {
                                            // Deleting any existing search row first keeps at most
                                            // one FTS entry per brand id, and a brand that is now
                                            // inactive ends with none.
                                            String query = "delete from fts_brands where _id=?";
                                            sqLiteDatabase.execSQL(query,
                                                    new Object[]{brands._id});
                                        } catch (Exception e) {
                                        }
                                        // to update fts brands
                                        try {
                                            if (brands.isActive) {
                                                // Only active brands are indexed, with quote
                                                // characters stripped from the name, so O'Neil "XR"
                                                // is stored as ONeil XR, and the type column fixed
                                                // to 'Brands'.
                                                String query = "insert into fts_brands(_id,name,type) values(?,?,'Brands')";
                                                sqLiteDatabase.execSQL(query,
                                                        new Object[]{
                                                                brands._id,
                                                                brands.name
                                                                        .replace(
                                                                                "'",
                                                                                "")
                                                                        .replace(
                                                                                "\"",
                                                                                "")});
                                            }

                                        } catch (Exception e) {
                                        }
                                        try {
                                            // createOrUpdate inserts a new id or overwrites the
                                            // existing row; a failure here is only printed, and
                                            // the next line is read.
                                            brandsDao.createOrUpdate(brands);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    return null;
                                }
                            });
                } catch (NoSuchElementException E) {

                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
                return result;
            }

            /**
             * Process the data after completing the download can be read
             * processed data and then write to the database
             */
            public boolean processGenericCsv(final String csvFile, long versionId) {
                // Same flow as the brand import, but a row that fails is skipped instead of
                // rolling back the file.
                boolean result = true;
                try {
                    TransactionManager.callInTransaction(
                            dbHelper.getConnectionSource(),
                            new Callable<Void>() {
                                public Void call() throws IOException {
                                    InputStreamReader file = new InputStreamReader(
                                            new FileInputStream(new File(csvFile)));
                                    com.opencsv.CSVReader csv = new com.opencsv.CSVReader(file);
                                    String[] values = null;
                                    RuntimeExceptionDao<GenericDrug, Integer> genericDrugDao = dbHelper
                                            .getRuntimeExceptionGenericDao();
                                    // Takes the writable database from the helper here rather than
                                    // using the sqLiteDatabase field.
                                    SQLiteDatabase db = dbHelper
                                            .getWritableDatabase();
                                    while ((values = csv.readNext()) != null) {
                                        try {
                                            // Parsing is inside the per-row try, so a row that
                                            // fails to parse or save is skipped silently and the
                                            // import continues.
                                            GenericDrug genericDrug = new GenericDrug()
                                                    .fromString(values);
                                            try {
                                                // delete from fts generic drugs
                                                String query = "delete from fts_generic_drugs where _id=?";
                                                // Removing the old search row first means re-sent or
                                                // deactivated drugs never leave duplicate or stale
                                                // FTS entries.
                                                db.execSQL(query,
                                                        new Object[]{genericDrug._id});
                                            } catch (Exception e) {
                                            }

                                            // update to fts
                                            try {
                                                if (genericDrug.isActive) {
                                                    // Both name and indications have quotes stripped; if
                                                    // either is null, replace throws into the catch
                                                    // below, so that drug gets no search entry but is
                                                    // still saved by createOrUpdate.
                                                    String query = "insert into fts_generic_drugs(_id,name,type,indications) values(?,?,'generic_drug',?)";
                                                    db.execSQL(query,
                                                            new Object[]{
                                                                    genericDrug._id,
                                                                    genericDrug.name
                                                                            .replace(
                                                                                    "'",
                                                                                    "")
                                                                            .replace(
                                                                                    "\"",
                                                                                    ""),
                                                                    genericDrug.indications
                                                                            .replace(
                                                                                    "'",
                                                                                    "")
                                                                            .replace(
                                                                                    "\"",
                                                                                    "")});
                                                }

                                            } catch (Exception e) {
                                            }
                                            genericDrugDao
                                                    .createOrUpdate(genericDrug);
                                        } catch (Exception e) {
                                        }

                                    }

                                    return null;
                                }
                            });
                } catch (NoSuchElementException e) {
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
                return result;
            }
        }

        /**
         * DownloadTask - download new content from the server
         *
         */

        private class DownloadTask extends
                AsyncTask<String, Integer, Boolean> {
            /**
             * This is the same list object later handed to ProcessTask; tempFolder here receives
             * the same path as the outer field.
             */
            List<ContentVersion> downloadList = null;
            String tempFolder;

            public DownloadTask(List<ContentVersion> downloadList,
                                String tempFolder) {
                this.downloadList = downloadList;
                this.tempFolder = tempFolder;
            }

            @Override
            protected Boolean doInBackground(String... arg0) {
                // Versions are downloaded one after another; any exception, including a malformed
                // filePath URL, returns false and skips the remaining versions.
                try {
                    int count;
                    for (int i = 0; i < downloadList.size(); i++) {
                        ContentVersion content = downloadList.get(i);
                        String downloadUrl = content.filePath;
                        URL url = new URL(downloadUrl);
                        // Naming the file by version id is how processAfterDownload finds it
                        // again.
                        File file = new File(tempFolder + "/" + content.id
                                + ".zip");
                        // This connection is used only to read the content length; the bytes come
                        // from the separate stream that url.openStream opens.
                        URLConnection conection = url.openConnection();
                        conection.connect();
                        int lenghtOfFile = conection
                                .getContentLength();
                        InputStream input = url.openStream();
                        FileOutputStream output = new FileOutputStream(file);
                        byte data[] = new byte[1024];
                        long total = 0;
                        int percentDown = 0;
                        // Copies in 1024-byte chunks until read returns -1, writing only the count
                        // actually read.
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // Example: after 51200 of 102400 bytes, (int) 51200 * 100 / 102400
                            // gives 50.
                            int per = (int) total * 100 / lenghtOfFile;
                            // percentDown moves only on whole tens, for example to 50 and then 60,
                            // never to 53.
                            if (per % 10 == 0 && percentDown != per) {
                                percentDown = per;
                            }
                            output.write(data, 0, count);
                        }
                        input.close();
                        output.close();
                    }
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            /**
             * After performing the download, the download fails, the process
             * is completed. Successful download followed by processing
             */
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // On success the same downloadList goes to ProcessTask on the thread pool;
                // otherwise finish deletes any partly written zips.
                if (result)
                    new ProcessTask(downloadList).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
                else

                    finish(false);
            }

        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command launches its own UpdateTask; START_STICKY asks the system to recreate
        // the service after it is killed, which delivers another start command.
        new UpdateTask(this).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
        return START_STICKY;
    }
}
