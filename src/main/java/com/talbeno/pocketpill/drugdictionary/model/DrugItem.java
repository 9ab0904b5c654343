/*
 * Serializable Gson model of one drug: its id, name, creator, creation time as a raw string, and
 * an active flag.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Drug Dictionary DrugItem class
 * Contains information relative to a drug
 */
public class DrugItem implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    /**
     * Held as a long here, unlike the String createdBy in DrugRecord.
     */
    @SerializedName("createdBy")
    public long createdBy;

    @SerializedName("createdOn")
    public String createdOn;

    @SerializedName("isActive")
    public boolean isActive;
}
