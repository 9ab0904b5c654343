package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

/**
 * DTO that contains the information for a phone number
 * This object can be parsed to json.
 */

public class PhoneRequest {

    /**
     * Only field sent; format is not checked here.
     */
    @SerializedName("phoneNumber")
    public String phoneNumber;
}
