/*
 * User record from the login reply: identity, contact and avatar fields as strings, a UserSettings
 * object, an active flag, userFrom and a list of ProviderCredentials.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserInfo {
    /**
     * userId is a string here, unlike the long ids in the patient models.
     */
    @SerializedName(value = "userId")
    public String userId;

    @SerializedName(value = "firstName")
    public String firstName;

    @SerializedName("fullName")
    public String fullName;

    /**
     * Key userSettings maps to field userSettingsDTO.
     */
    @SerializedName(value = "userSettings")
    public UserSettings userSettingsDTO;

    @SerializedName("mob")
    public String mob;

    @SerializedName("email")
    public String email;

    @SerializedName("gender")
    public String gender;

    @SerializedName("dob")
    public String dob;

    @SerializedName("avatarURL")
    public String avatarURL;

    @SerializedName("isActive")
    public boolean isActive;

    @SerializedName("userFrom")
    public String userFrom;

    @SerializedName("loginInfo")
    public List<ProviderCredentials> loginInfo;

}
