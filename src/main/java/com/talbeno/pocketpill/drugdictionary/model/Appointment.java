/*
 * Serializable appointment as Gson reads it, linking a branch login, consultant, patient and time
 * slot. It also holds status strings, complaints, token details and booleans for SMS, token mode
 * and feedback.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Appointment implements Serializable {

    @SerializedName("id")
    public long id;

    @SerializedName("branchLoginId")
    public long branchLoginId;

    @SerializedName("consultantUser")
    public UserDetails consultantUser;

    /**
     * The JSON key is patient while the field is patientDTO, so the annotation, not the field
     * name, must match the server.
     */
    @SerializedName("patient")
    public PatientDetails patientDTO;

    /**
     * Kept as a long next to the separate time string; nothing here keeps the two consistent.
     */
    @SerializedName(value = "dateTime")
    public long dateTime;

    @SerializedName("time")
    public String time;

    @SerializedName("patientId")
    public long patientId;

    @SerializedName("complaints")
    public String complaints;

    @SerializedName("appointmentStatus")
    public String appointmentStatus;

    @SerializedName("statusFlag")
    public String statusFlag;

    @SerializedName("sendSms")
    public boolean sendSms;

    /**
     * A list, so one appointment can hold several branch logins besides the single branchLoginId.
     */
    @SerializedName("branchLoginDTOs")
    public List<BranchLogin> branchLoginDTOs;

    @SerializedName("timeSlotId")
    public long timeSlotId;

    @SerializedName("tokenNumber")
    public String tokenNumber;

    @SerializedName("appointmentType")
    public String appointmentType;

    @SerializedName("isTokenType")
    public boolean isTokenType;

    @SerializedName("feedbackSubmitted")
    public boolean feedbackSubmitted;

}
