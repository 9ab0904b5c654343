package com.talbeno.pocketpill.pillreminder.model;

import com.google.a.a.c_2;

/**
 * Pairs a medication id with an updated flag and the medication itself; the field is named
 * medicationDTO while its annotation carries "updatedMedication".
 */
public class MedicationUpdate
{
    @c_2(a = "medicationId")
    public String medicationId;

    @c_2(a = "updated")
    public boolean updated;

    /**
     * Holds a full Medication, so one update carries drug details, schedule, supply and patient
     * together.
     */
    @c_2(a = "updatedMedication")
    public Medication medicationDTO;
}
