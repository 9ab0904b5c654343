/*
 * Reads a text file into one string and converts a JSON array of update entries into
 * ContentVersion objects. Each object holds only the id and the "link" value, stored as filePath.
 * Both methods absorb errors, returning an empty string or null.
 */
package com.talbeno.pocketpill.drugdictionary.updatePackage;

import com.talbeno.pocketpill.drugdictionary.entities.ContentVersion;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateParser {

    public String content(String path){
        String content="";
        BufferedReader read=null;
        try{
            read=new BufferedReader(new FileReader(path));
            String line;
            // readLine drops line breaks, so lines are joined with nothing between them; "a" and
            // "b" give "ab".
            while ((line=read.readLine())!=null){
                content=content+line;
            }
        }catch (Exception e){
            // A missing or unreadable file gives "", the same result as an empty file.
            content="";
        }finally {
            try{
                if (read!=null) read.close();
            }catch (Exception e){}
        }
        return content;
    }


    public List<ContentVersion> processUpdate(JSONArray updateObject){
        List<ContentVersion> downloadList;

        try{
            downloadList = new ArrayList<ContentVersion>();
            for (int x=0;x<updateObject.length(); x++){
                JSONObject jo=updateObject.getJSONObject(x);
                ContentVersion content=new ContentVersion();
                content.id =jo.getLong("id");
                content.filePath =jo.getString("link");
                downloadList.add(content);
            }
        }catch (Exception e){
            // Any element missing "id" or "link" makes the whole result null, not a shorter list.
            downloadList = null;
        }
        return downloadList;
    }

}
