/*
 * Serializable clinic-side patient detail holding only the last appointment time as a string.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PatientClinicDetails implements Serializable {

    @SerializedName("lastAppointmentTime")
    public String lastAppointmentTime;

}
