/*
 * Serializable postal address of six string fields: two lines, city, pinCode, state and country.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PostalAddress implements Serializable {
    @SerializedName("line1")
    public String line1;

    @SerializedName("line2")
    public String line2;

    @SerializedName("city")
    public String city;

    /**
     * Kept as a string, so leading zeros survive.
     */
    @SerializedName("pinCode")
    public String pinCode;

    @SerializedName("state")
    public String state;

    @SerializedName("country")
    public String country;

}
