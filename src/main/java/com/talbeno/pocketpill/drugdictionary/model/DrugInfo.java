/*
 * Minimal drug reference read by Gson: the drugServerKey, a display name and an mType string.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

public class DrugInfo {
    @SerializedName("drugServerKey")
    public String drugServerKey;

    @SerializedName("drugName")
    public String drugName;

    @SerializedName("mType")
    public String mType;
}
