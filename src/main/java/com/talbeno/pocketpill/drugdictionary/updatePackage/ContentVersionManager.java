/*
 * Compares content-version lists to decide what to download. processUpdate turns a JSON array into
 * ContentVersion objects, and getContentListFromDatabase reads the stored ones. process keeps the
 * update entries whose ids are absent from the stored list, sorted by id. Each of these three
 * methods reports failure by returning null rather than throwing, so callers must null-check.
 */
package com.talbeno.pocketpill.drugdictionary.updatePackage;

import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.ContentVersion;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentVersionManager {

    /**
     * True when the path exists as either a file or a directory.
     */
    public boolean checkDbExists(String dir){
        return new File(dir).exists();
    }

    public List<ContentVersion> getContentListFromDatabase(OrmliteHelper dbHelper){
        List<ContentVersion> list;
        try{
            // Any RuntimeException from the DAO is printed and turned into a null return.
            list = dbHelper.getRuntimeExceptionContentDao().queryForAll();
        }catch (RuntimeException sqle){
            sqle.printStackTrace();
            list = null;
        }
        return list;
    }

    public List<ContentVersion> process(List<ContentVersion> updateList, List<ContentVersion> db){
        List<ContentVersion> list;
        try{
            List<Long> updateIds = new ArrayList();
            for (ContentVersion cv : updateList ){
                updateIds.add(cv.id);
            }

            for (ContentVersion cv : db ){
                long contentId = cv.id;

                // Each stored id removes one matching entry. For update ids 5, 5 and stored id 5,
                // one 5 survives, so both update entries with id 5 are still kept below.
                if (updateIds.contains(contentId)){
                    updateIds.remove(contentId);
                }
            }


            list = new ArrayList();
            for (ContentVersion cv : updateList ){
                if (updateIds.contains(cv.id)){
                    list.add(cv);
                }
            }
            // Ids are compared as text, so ids 2, 10 and 1 sort as 1, 10, 2.
            Collections.sort(list, new Comparator<ContentVersion>() {
                @Override
                public int compare(ContentVersion lhs, ContentVersion rhs) {
                    String s1 = "" + lhs.id;
                    String s2 = "" + rhs.id;

                    return s1.compareToIgnoreCase(s2);
                }
            });
        }catch (Exception eqe){
            // A null list or any other failure ends here as a null result.
            list = null;
        }

        return list;
    }

    public List<ContentVersion> processUpdate(JSONArray updateObject){
        List<ContentVersion> downloadList;

        try{
            downloadList = new ArrayList<ContentVersion>();
            for (int x=0;x<updateObject.length(); x++){
                JSONObject jo=updateObject.getJSONObject(x);
                ContentVersion content=new ContentVersion();
                content.id =jo.getLong("id");
                content.version_no =jo.getString("versionNo");
                content.created_on =jo.getString("createdOn");
                content.isActive =jo.getBoolean("isActive");
                content.filePath =jo.getString("filePath");
                downloadList.add(content);
            }
        }catch (Exception e){
            downloadList = null;
        }
        return downloadList;
    }
}
