/*
 * Gson model of one medication, nesting its drug details, schedule, supply and patient; keys
 * missing from the JSON leave the fields null, false or 0.
 */
package com.talbeno.pocketpill.pillreminder.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model for a medication
 */
public class Medication {

    @SerializedName("serverDrugDetails")
    public DrugDetails serverDrugDetails;

    @SerializedName("serverDrugSchedule")
    public DrugSchedule serverDrugSchedule;

    @SerializedName("comment")
    public String comment;

    @SerializedName("id")
    public String id ;

    @SerializedName("active")
    public boolean active;

    @SerializedName("supplyAndRefill")
    public SupplyInfo supplyAndRefill ;

    @SerializedName("serverPatient")
    public PatientInfo serverPatient;


}
