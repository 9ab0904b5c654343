/*
 * Sign-up request for a social account: personal fields plus profilePicUrl, socialProvider and
 * socialId, all strings keyed to matching JSON names.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

public class SocialSignUpRequest {
    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("email")
    public String email;

    @SerializedName("mob")
    public String mob;

    /**
     * dob is a plain string here, unlike the DateTime in BasicProfile.
     */
    @SerializedName("dob")
    public String dob;

    @SerializedName("profilePicUrl")
    public String profilePicUrl;

    @SerializedName("socialProvider")
    public String socialProvider;

    @SerializedName("socialId")
    public String socialId;
}
