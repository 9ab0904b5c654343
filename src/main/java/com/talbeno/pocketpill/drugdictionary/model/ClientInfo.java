/*
 * Serializable Gson model that pairs a user id with an IP address, both kept as strings.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClientInfo implements Serializable {

    @SerializedName("userId")
    public String userId;

    @SerializedName("ipaddress")
    public String ipaddress;
}
