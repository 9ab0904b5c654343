package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * DTO that contains the registration info
 * This object can be parsed by json.
 */
public class RegistrationInfo implements Serializable {

    @SerializedName("registrationNum")
    public String registrationNum;

    /**
     * Primitive int, so a missing value reads as 0.
     */
    @SerializedName("year")
    public int year;

    @SerializedName("organisation")
    public String organisation;

}
