/*
 * Phone number in three string forms, the country prefix, the national number and the full number,
 * under snake_case JSON keys.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

public class PhoneNumber {
    @SerializedName("country_prefix")
    public String country_prefix;

    @SerializedName("national_number")
    public String national_number;

    @SerializedName("number")
    public String number;
}
