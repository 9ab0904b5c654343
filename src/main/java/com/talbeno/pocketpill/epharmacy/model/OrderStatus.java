/*
 * One status entry of an order: an id, a label and an active flag, read by Gson.
 */
package com.talbeno.pocketpill.epharmacy.model;

import com.google.gson.annotations.SerializedName;

public class OrderStatus {

    @SerializedName("isActive")
    public boolean isActive;

    @SerializedName("status")
    public String status;

    @SerializedName("statusId")
    public int statusId;
}
