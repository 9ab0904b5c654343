/*
 * Holds one city name, read by Gson from the JSON key "cityname".
 */
package com.talbeno.pocketpill.epharmacy.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CityInfo implements Serializable {
    @SerializedName("cityname")
    public String cityname;
}
