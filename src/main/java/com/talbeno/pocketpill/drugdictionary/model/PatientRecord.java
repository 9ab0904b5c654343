/*
 * Gson wrapper whose only content is the PatientDetails object under the JSON key patientDTO.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PatientRecord implements Serializable {

    @SerializedName("patientDTO")
    public PatientDetails patientDTO;
}
