/*
 * Social login profile read by Gson: name, email, mob, gender, dob, avatar URL and access token,
 * all strings.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

public class SocialProfile {
    @SerializedName("name")
    public String name;

    @SerializedName("email")
    public String email;

    @SerializedName("mob")
    public String mob;

    @SerializedName("gender")
    public String gender;

    @SerializedName("dob")
    public String dob;

    /**
     * Key avatarURL maps to field avatarUrl.
     */
    @SerializedName("avatarURL")
    public String avatarUrl;

    @SerializedName("accessToken")
    public String accessToken;
}
