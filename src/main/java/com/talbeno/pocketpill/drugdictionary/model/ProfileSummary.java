/*
 * Serializable summary of one profile: profile and user ids, a BasicProfile, MedicalCredentials
 * under the educationalProfile key, lists of clinics visited and appointment history, and role and
 * status flags.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProfileSummary implements Serializable {
    @SerializedName("profileId")
    public String profileId;

    @SerializedName("userId")
    public String userId;

    @SerializedName("basicProfile")
    public BasicProfile basicProfile;

    @SerializedName("educationalProfile")
    public MedicalCredentials educationalProfile;

    @SerializedName("clinicsVisited")
    public List<String> clinicsVisited;

    @SerializedName("appointmentHistory")
    public List<String> appointmentHistory;

    @SerializedName("isDoctor")
    public boolean isDoctor;

    @SerializedName("userType")
    public String userType;

    /**
     * A boolean here, while UserSettings holds baseProfile as a string.
     */
    @SerializedName("baseProfile")
    public boolean baseProfile;

    @SerializedName("isActive")
    public boolean isActive;
}
