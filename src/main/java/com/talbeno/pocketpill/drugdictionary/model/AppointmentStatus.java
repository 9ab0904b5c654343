/*
 * Serializable pairing of an appointment time, held as a long, with a status string.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppointmentStatus implements Serializable {

    /**
     * The only constructor, so code that builds one directly must supply both values.
     */
    public AppointmentStatus(long appointmentTime, String status) {
        this.appointmentTime = appointmentTime;
        this.status = status;
    }

    @SerializedName("appointmentTime")
    public long appointmentTime;

    @SerializedName("status")
    public String status;
}
