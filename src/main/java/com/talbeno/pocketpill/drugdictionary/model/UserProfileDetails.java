/*
 * Gson maps JSON into this user profile. It holds string user and profile ids, a user type string,
 * doctor, active and base flags, string lists of clinics visited and appointment history, and
 * nested basic and educational profiles.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserProfileDetails implements Serializable {
    @SerializedName("userId")
    public String userId;

    @SerializedName("profileId")
    public String profileId;

    @SerializedName("userType")
    public String userType;

    @SerializedName("isDoctor")
    public boolean isDoctor;

    @SerializedName("isActive")
    public boolean isActive;

    @SerializedName("baseProfile")
    public boolean baseProfile;

    @SerializedName("clinicsVisited")
    public List<String> clinicsVisited;

    @SerializedName("appointmentHistory")
    public List<String> appointmentHistory;

    @SerializedName("basicProfile")
    public BasicProfile basicProfile;

    /**
     * The JSON key educationalProfile is read into MedicalCredentials, which holds specializations
     * plus registrations.
     */
    @SerializedName("educationalProfile")
    public MedicalCredentials educationalProfile;
}
