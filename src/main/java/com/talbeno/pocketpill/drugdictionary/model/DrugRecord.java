/*
 * Gson model of a drug entry with its creator, server key, type, device id and IP address, all as
 * strings, and not Serializable, unlike DrugItem.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

public class DrugRecord {

    @SerializedName("createdBy")
    public String createdBy;

    @SerializedName("drugServerKey")
    public String drugServerKey;

    @SerializedName("mType")
    public String mType;

    @SerializedName("drugName")
    public String drugName;

    @SerializedName("deviceID")
    public String deviceID;

    @SerializedName("ipAddress")
    public String ipAddress;

}
