/*
 * Serializable core profile as Gson maps it: name, gender, contact details, birth date, image URL,
 * care-circle ids, ethnicity and flags for verification and showing care points.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BasicProfile implements Serializable {

    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("gender")
    public String gender;

    @SerializedName("mobNumber")
    public String mobNumber;

    @SerializedName("emailId")
    public String emailId;

    /**
     * Typed as a Joda-Time DateTime rather than a string or number, so reading it depends on how
     * the Gson instance handles that type.
     */
    @SerializedName("dob")
    public org.joda.time.DateTime dob;

    @SerializedName("profileImgUrl")
    public String profileImgUrl;

    /**
     * Primitive long, so a missing key leaves 0 rather than null.
     */
    @SerializedName("careCirclePatientId")
    public long careCirclePatientId;

    @SerializedName("careCircleUserId")
    public long careCircleUserId;

    @SerializedName("isVerified")
    public boolean isVerified;

    @SerializedName("showCarePoints")
    public boolean showCarePoints;

    @SerializedName("ethnicity")
    public String ethnicity;

}
