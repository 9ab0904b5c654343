/*
 * Serializable patient record with identity, registration, contact and birth fields. It links to
 * clinic details and a PatientLogin, holds user and related-patient ids, and uses its name as its
 * text form.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PatientDetails implements Serializable {
    @SerializedName("id")
    public long id;

    @SerializedName("clientKey")
    public String clientKey;

    @SerializedName("name")
    public String name;

    @SerializedName("lastName")
    public String lastName;

    /**
     * Age, yearOfBirth and dob are stored separately, as a string, a string and a boxed Long;
     * nothing here keeps them in step.
     */
    @SerializedName("age")
    public String age;

    @SerializedName("completed")
    public boolean completed;

    @SerializedName("regCode")
    public String regCode;

    @SerializedName("mobileNo")
    public String mobileNo;

    /**
     * Boxed Long, so an absent dob stays null, unlike the primitive fields that fall back to 0.
     */
    @SerializedName("dob")
    public Long dob;

    @SerializedName("gender")
    public int gender;

    @SerializedName("patientClinicDetailsDTO")
    public PatientClinicDetails patientClinicDetailsDTO;

    @SerializedName("yearOfBirth")
    public String yearOfBirth;

    @SerializedName("address")
    public String address;

    @SerializedName("patientLoginDTO")
    public PatientLogin patientLoginDTO;

    @SerializedName("userId")
    public long userId;

    @SerializedName("isActive")
    public boolean isActive;

    @SerializedName("relationship")
    public String relationship;

    @SerializedName("modeOfRegistration")
    public String modeOfRegistration;

    @SerializedName("title")
    public String title;

    @SerializedName("relatedTo")
    public long relatedTo;

    /**
     * Returns the name when set; with a null name it falls back to Object's form, the class name
     * and hash, e.g. PatientDetails@1b6d3586.
     */
    @Override
    public String toString() {
        return name != null? name : super.toString();
    }
}
