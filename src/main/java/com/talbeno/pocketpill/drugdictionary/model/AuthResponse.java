package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

/**
 * DTO that contains the information for the authentication information
 * This object can be parsed from json
 */
public class AuthResponse {

    /**
     * Null when the response carries no token.
     */
    @SerializedName("token")
    public String token;

    @SerializedName("user")
    public UserProfile user;

}
