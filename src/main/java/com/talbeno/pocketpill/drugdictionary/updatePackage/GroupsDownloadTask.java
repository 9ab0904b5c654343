/*
 * Runs the classification download off the main thread. doInBackground fetches the group list,
 * writes it into the local table and returns whether all of that worked. onPostExecute then turns
 * that result into a bus event on the main thread.
 */
package com.talbeno.pocketpill.drugdictionary.updatePackage;

import android.content.Context;
import android.os.AsyncTask;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Groups;
import com.talbeno.pocketpill.drugdictionary.services.DrugApi;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Downloads the drug classification (main group, sub group, generic name) into the groups table.
 * On success it adds an entry to AppPreferences' log, which BottomBarActivity and DatabaseUpdater
 * read as "classification downloaded", and sends "data_found" on the EventBus (MainGroupFragment
 * hides its download button); on any failure it sends "data_not_found".
 */
public class GroupsDownloadTask extends AsyncTask<String, Void, Boolean> {
    public static final String GROUPS_DOWNLOADED = "groups downloaded";

    private final Context context;

    public GroupsDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Every path out of the try, including the early return, releases this helper in the
        // finally block.
        OrmliteHelper helper = OpenHelperManager.getHelper(context, OrmliteHelper.class);
        try {
            DrugApi drugApi = ServiceFactory.createService(DrugApi.class, AppPreferences.getPocketPillToken(context));
            // Blocks this worker thread until the first emission; a network error or a stream with
            // no items throws and ends in the catch as a failure.
            final List<Groups> groups = drugApi.getGroups().toBlocking().first();
            // An empty answer counts as a failure, so the table and the preferences log are left
            // unchanged.
            if (groups == null || groups.isEmpty()) {
                return false;
            }
            // Creates the table on the first download so that the DAO writes below have somewhere
            // to go.
            TableUtils.createTableIfNotExists(helper.getConnectionSource(), Groups.class);
            final Dao<Groups, Long> groupsDao = helper.getDao(Groups.class);
            // Sends all rows as one batch instead of committing each one separately;
            // createOrUpdate updates rows whose id already exists, so running the task again does
            // not duplicate them.
            groupsDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Groups group : groups) {
                        groupsDao.createOrUpdate(group);
                    }
                    return null;
                }
            });
            // Only reached after every row has been written.
            AppPreferences.add(context, GROUPS_DOWNLOADED);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Override
    protected void onPostExecute(Boolean found) {
        // Runs on the main thread, so subscribers that react to the event can touch views.
        EventBus.send(found ? "data_found" : "data_not_found");
    }
}
