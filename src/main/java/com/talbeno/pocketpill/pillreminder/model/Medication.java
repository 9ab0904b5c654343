package com.talbeno.pocketpill.pillreminder.model;

import com.google.a.a.c_2;

/**
 * Model for a medication
 */
public class Medication {

    @c_2(a = "serverDrugDetails")
    public DrugDetails serverDrugDetails;

    @c_2(a = "serverDrugSchedule")
    public DrugSchedule serverDrugSchedule;

    @c_2(a = "comment")
    public String comment;

    @c_2(a = "id")
    public String id ;

    /**
     * A Java boolean, so it reads false until set.
     */
    @c_2(a = "active")
    public boolean active;

    @c_2(a = "supplyAndRefill")
    public SupplyInfo supplyAndRefill ;

    @c_2(a = "serverPatient")
    public PatientInfo serverPatient;


}
