/*
 * Pairs a user id with one postal address, both filled by Gson from JSON.
 */
package com.talbeno.pocketpill.epharmacy.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserAddress implements Serializable {

    @SerializedName("address")
    public Address address;

    @SerializedName("userId")
    public String userId;

}
