/*
 * Syncs medications with the server. The same path takes a PUT carrying a list for updates and a
 * POST carrying one item for adds; only the HTTP method tells them apart.
 */
package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.pillreminder.model.Medication;
import com.talbeno.pocketpill.pillreminder.model.MedicationUpdate;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import rx.Observable;

import java.util.List;

public interface MedicationService {
    /**
     * The reply is typed as MedicationUpdate records rather than echoing back the Medication list
     * that was sent.
     */
    @PUT("api/1.0/pocketPill/medication")
    Observable<ApiResponse<List<MedicationUpdate>>> updateMedicationToServer(@Body List<Medication> medications);
    @POST("api/1.0/pocketPill/medication")
    Observable<ApiResponse<Medication>> addMedicationToServer(@Body Medication medication);
}
