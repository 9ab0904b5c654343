/*
 * Gson model of the patient a medication belongs to, mapped field by field from the serialized
 * names.
 */
package com.talbeno.pocketpill.pillreminder.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model for patient info of a medication
 */
public class PatientInfo {

    @SerializedName("userId")
    public String userId;

    @SerializedName("profileId")
    public String profileId;

    @SerializedName("self")
    public boolean self;

    @SerializedName("mob")
    public String mob;

    @SerializedName("relation")
    public String relation;

    @SerializedName("patientName")
    public String patientName;
}
