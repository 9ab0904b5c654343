/*
 * Sends a batch of brand suggestions in one POST. The whole list becomes the request body, and the
 * reply wraps a list of the same type.
 */
package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.BrandSuggestion;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

import java.util.List;

public interface DrugSuggestionService {
    @POST("api/1.0/pocketPill/drugSuggestion")
    Observable<ApiResponse<List<BrandSuggestion>>> sendDrugSuggestion(@Body List<BrandSuggestion> brandSuggestions);

}
