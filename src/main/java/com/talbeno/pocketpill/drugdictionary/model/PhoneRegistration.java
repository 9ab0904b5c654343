package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

/**
 * DTO that contains the information for a phone registration
 * This object can be parsed to json.
 */

public class PhoneRegistration {

    @SerializedName("phoneNumber")
    public String phoneNumber;

    /**
     * Held and serialized as plain text.
     */
    @SerializedName("password")
    public String password;

    /**
     * Links the phone account to an existing user id.
     */
    @SerializedName("pocketpillUserId")
    public String pocketpillUserId;
}
