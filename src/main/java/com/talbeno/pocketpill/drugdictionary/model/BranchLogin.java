/*
 * Gson maps JSON into this record of one user's login at an organization branch. It holds the ids,
 * role data, consultation settings and fee, and nested user and branch objects.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BranchLogin implements Serializable {

    @SerializedName("id")
    public long id;

    @SerializedName("login_id")
    public long login_id;

    @SerializedName("user_id")
    public long user_id;

    @SerializedName("role_id")
    public long roleId;

    @SerializedName("roles")
    public List<Object> roles;

    /**
     * Filled from the JSON key consultationTimes, even though the Java field has a different name.
     */
    @SerializedName("consultationTimes")
    public List<Object> loginSettingsDtoList;

    @SerializedName("userDTO")
    public UserInfo userDTO;

    /**
     * Stays "0.0" when the JSON leaves out the key, because Gson builds the object through its
     * no-arg constructor; an explicit JSON null still replaces it with null.
     */
    @SerializedName("consultationFee")
    public String consultationFee = "0.0";

    @SerializedName("organizationBranch")
    public UserAccount organizationBranch;

    @Override
    public String toString() {
        if (organizationBranch != null && organizationBranch.name != null && !organizationBranch.name.isEmpty()) {
            return organizationBranch.name;
        } else {
            return super.toString();
        }
    }
}
