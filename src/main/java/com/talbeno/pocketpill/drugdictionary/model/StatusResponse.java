/*
 * Gson reply with a success flag and a message string.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;

}
