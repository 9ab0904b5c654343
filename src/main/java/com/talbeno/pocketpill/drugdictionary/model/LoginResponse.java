package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

/**
 * Login result carrying the user and a token.
 */
public class LoginResponse {
    @SerializedName(value = "userDTO")
    public UserInfo userDTO;

    @SerializedName(value = "token")
    public String token;
}
