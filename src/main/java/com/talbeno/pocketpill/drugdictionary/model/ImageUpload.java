package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * DTO that contains the information to upload an image
 * This object can be parsed to json.
 */
public class ImageUpload implements Serializable {

    @SerializedName("uploadURL")
    public String uploadURL;

    /**
     * May be null when absent; no default list is set.
     */
    @SerializedName("imagePathList")
    public List<String> imagePathList;

    /** Form fields sent with the images (e.g. "patientDocument": the record's JSON). */
    public Map<String, String> params;

}
