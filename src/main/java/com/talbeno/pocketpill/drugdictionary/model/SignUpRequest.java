/*
 * Sign-up request body sent through Gson: first and last name, email, mob and password, all
 * strings.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

public class SignUpRequest {
    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("email")
    public String email;

    @SerializedName("mob")
    public String mob;

    @SerializedName("password")
    public String password;
}
