package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

/**
 * DTO that contains the information for the phone credentials
 * This object is used to parse objects to json
 */

public class PhoneCredentials {

    @SerializedName("phoneNumber")
    public String phoneNumber;

    /**
     * Held and serialized as plain text.
     */
    @SerializedName("password")
    public String password;

}
