/*
 * Gson model linking a string id to a nested PhoneNumber object.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

public class PhoneContact {
    @SerializedName("id")
    public String id;

    @SerializedName("phone")
    public PhoneNumber phone;
}
