/*
 * Gson model of a per-medication update result.
 */
package com.talbeno.pocketpill.pillreminder.model;

import com.google.gson.annotations.SerializedName;

public class MedicationUpdate
{
    @SerializedName("medicationId")
    public String medicationId;

    @SerializedName("updated")
    public boolean updated;

    /**
     * The JSON key differs from the field name, so renaming the field does not change the wire
     * format.
     */
    @SerializedName("updatedMedication")
    public Medication medicationDTO;
}
