/*
 * Serializable Gson model of one news entry: its title, description, image url, source and link.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewsItem implements Serializable {
    /**
     * Filled from the JSON key "_id", not "id".
     */
    @SerializedName("_id")
    public String id;

    @SerializedName("newsTitle")
    public String newsTitle;


    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("newsDescription")
    public String newsDescription;

    @SerializedName("source")
    public String source;

    @SerializedName("url")
    public String url;
}
