/*
 * Serializable account record: ids, location and address strings, name, backup email, phone
 * numbers and a BranchProfile; its text form is the name.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserAccount implements Serializable {
    @SerializedName("id")
    public long id;

    /**
     * Snake_case key organization_id, unlike the camelCase keys around it.
     */
    @SerializedName("organization_id")
    public long organization_id;

    @SerializedName("location")
    public String location;

    @SerializedName("address")
    public String address;

    @SerializedName("vicinity")
    public String vicinity;

    @SerializedName("name")
    public String name;

    @SerializedName("backupEmail")
    public String backupEmail;

    @SerializedName("phoneNo")
    public String phoneNo;

    @SerializedName("mobileNo")
    public String mobileNo;

    @SerializedName("profileDTO")
    public BranchProfile profileDTO;

    /**
     * Returns name as is, so a missing name gives null rather than a default string.
     */
    @Override
    public String toString() {
        return name;
    }
}
