package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

/**
 * DTO that contains the information for the user profile
 * This object can be parsed to json.
 */
public class UserProfile {

    /**
     * JSON key is "_id", not "id".
     */
    @SerializedName("_id")
    public String id;

    @SerializedName("phoneNumber")
    public String phoneNumber;

    @SerializedName("pocketpillUserId")
    public String pocketpillUserId;

}
