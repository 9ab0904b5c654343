/*
 * Serializable practitioner profile: specialities as plain strings, registration and education
 * entries as lists, one PharmacyDetails and a userType string.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DoctorProfile implements Serializable {

    @SerializedName("speciality")
    public List<String> speciality;

    /**
     * Lists stay null, not empty, when their key is missing from the JSON.
     */
    @SerializedName("medicalRegistrations")
    public List<RegistrationInfo> medicalRegistrations;

    @SerializedName("educationalDetails")
    public List<EducationalDetails> educationalDetails;

    @SerializedName("pharmacyDetails")
    public PharmacyDetails pharmacyDetails;

    @SerializedName("userType")
    public String userType;

}
