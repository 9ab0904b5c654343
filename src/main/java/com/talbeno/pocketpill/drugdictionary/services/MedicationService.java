package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.pillreminder.model.Medication;
import com.talbeno.pocketpill.pillreminder.model.MedicationUpdate;

import d.c.a_2;
import d.c.n;
import d.c.o;
import rx.b_2;

import java.util.List;

/**
 * Sends pill-reminder medications to the pocketPill medication path. Both methods share that path
 * but use different annotations.
 */
public interface MedicationService {
    /**
     * Takes the whole medication list and returns MedicationUpdate entries, not Medication
     * objects.
     */
    @o(a = "api/1.0/pocketPill/medication")
    b_2<ApiResponse<List<MedicationUpdate>>> updateMedicationToServer(@a_2 List<Medication> medications);
    @n(a = "api/1.0/pocketPill/medication")
    b_2<ApiResponse<Medication>> addMedicationToServer(@a_2 Medication medication);
}
