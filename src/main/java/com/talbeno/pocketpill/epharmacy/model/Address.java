/*
 * Postal address sent by the web service, filled field by field by Gson through the SerializedName
 * keys; it is Serializable so it can be stored with other Serializable models.
 */
package com.talbeno.pocketpill.epharmacy.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Address implements Serializable {

    @SerializedName("line1")
     public String line1;

    @SerializedName("city")
     public String city;

    @SerializedName("pinCode")
    public String pinCode;

    @SerializedName("state")
     public String state;

    @SerializedName("country")
    public String country;

    @SerializedName("name")
    public String name;
}
