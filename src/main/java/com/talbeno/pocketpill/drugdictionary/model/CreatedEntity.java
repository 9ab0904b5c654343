/*
 * Gson maps JSON into this named item. It holds a string id, an active flag, the numeric id of its
 * creator, and the creation time kept as the raw JSON string, not parsed.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CreatedEntity implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("isActive")
    public boolean isActive;

    @SerializedName("createdBy")
    public long createdBy;

    @SerializedName("createdOn")
    public String createdOn;
}
