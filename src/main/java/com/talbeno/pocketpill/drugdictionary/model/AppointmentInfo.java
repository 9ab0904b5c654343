/*
 * Gson-mapped holder for a single noAppointmentText string field.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

public class AppointmentInfo {

    @SerializedName("noAppointmentText")
    public String noAppointmentText;

}
