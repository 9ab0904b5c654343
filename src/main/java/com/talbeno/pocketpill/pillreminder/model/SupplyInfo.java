package com.talbeno.pocketpill.pillreminder.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model for SupplyInfo of a medication
 */
public class SupplyInfo {
    @SerializedName("currentSupply")
    public float currentSupply;

    @SerializedName("refillSize")
    public int refillSize;
}
