/*
 * Gson model pairing a news id with an integer count.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

public class NewsCount {
    @SerializedName("newsId")
    public String newsId;

    @SerializedName("count")
    public int count;
}
