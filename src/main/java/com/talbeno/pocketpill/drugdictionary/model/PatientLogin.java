/*
 * Serializable login details for a patient: a long id with email and mobile number strings.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PatientLogin implements Serializable {
    @SerializedName("id")
    public long id;

    @SerializedName("email")
    public String email;

    @SerializedName("mobileNo")
    public String mobileNo;
}
