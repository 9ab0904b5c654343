/*
 * Serializable reply whose data payload is a single string, alongside a success flag.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StringResponse implements Serializable {

    @SerializedName("data")
    public String data;

    @SerializedName("success")
    public boolean success;

}
