/*
 * Serializable reminder for one drug, keyed by drugServerKey and drugName, with active and
 * recurring flags, a remindAfter count and a quantity.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DrugReminder implements Serializable {
    /**
     * The id is a String, not a long as in most other models here.
     */
    @SerializedName("id")
    public String id;

    @SerializedName("drugServerKey")
    public String drugServerKey;

    @SerializedName("drugName")
    public String drugName;

    @SerializedName("isActive")
    public boolean isActive;

    @SerializedName("isRecurring")
    public boolean isRecurring;

    @SerializedName("remindAfter")
    public int remindAfter;

    @SerializedName("quantity")
    public int quantity;
}
