/*
 * Appointments split into pending and completed lists, each read from its own JSON array and null
 * when that key is absent.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppointmentList implements Serializable {
    @SerializedName("pending")
    public List<Appointment> pending;

    @SerializedName("completed")
    public List<Appointment> completed;

}
