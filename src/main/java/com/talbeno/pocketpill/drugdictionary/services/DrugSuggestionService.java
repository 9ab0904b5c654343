package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.BrandSuggestion;

import d.c.a_2;
import d.c.n;
import rx.b_2;

import java.util.List;

/**
 * Sends a list of brand suggestions and gets back a list of BrandSuggestion.
 */
public interface DrugSuggestionService {
    @n(a = "api/1.0/pocketPill/drugSuggestion")
    b_2<ApiResponse<List<BrandSuggestion>>> sendDrugSuggestion(@a_2 List<BrandSuggestion> brandSuggestions);

}
