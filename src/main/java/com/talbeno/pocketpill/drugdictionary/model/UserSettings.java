/*
 * Account settings: a PhoneContact under accountKitData, a reset code, mobile and email
 * verification codes with their verified flags, an admin flag, a baseProfile string, the profile
 * list and a userType.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserSettings {

    @SerializedName("accountKitData")
    public PhoneContact accountKitData;

    @SerializedName("resetPasswordCode")
    public String resetPasswordCode;

    @SerializedName("isMobVerified")
    public boolean isMobVerified;

    @SerializedName("mobVerificationCode")
    public String mobVerificationCode;

    @SerializedName("isEmailVerified")
    public boolean isEmailVerified;

    @SerializedName("emailVerificationCode")
    public String emailVerificationCode;

    @SerializedName("isAdmin")
    public boolean isAdmin;

    /**
     * A string here, while ProfileSummary treats baseProfile as a boolean.
     */
    @SerializedName("baseProfile")
    public String baseProfile;

    @SerializedName("profilesList")
    public List<String> profilesList;

    @SerializedName("userType")
    public String userType;
}
