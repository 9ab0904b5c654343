package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

/**
 * DTO that contains the information for the login credentials
 * This object can be parsed to json.
 */
public class LoginCredentials {

    @SerializedName("email")
    public String email;

    /**
     * Sent as plain text in the JSON body built from this object.
     */
    @SerializedName("password")
    public String password;

    /**
     * Primitive, so it is false when absent from the JSON.
     */
    @SerializedName("rememberMe")
    public boolean rememberMe;

}
