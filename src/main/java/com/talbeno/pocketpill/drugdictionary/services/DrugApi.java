/*
 * Retrofit endpoints for per-drug data: a company lookup by drug server key, uploading a refill
 * reminder or a drug rating, and downloading the drug classification groups, each returned as an
 * Observable that sends its request when subscribed.
 */
package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.entities.Groups;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.DrugReminder;
import com.talbeno.pocketpill.drugdictionary.model.DrugReview;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Body;
import retrofit2.http.Path;
import rx.Observable;

import java.util.List;

public interface DrugApi {

    /**
     * Server keys are String path values, which Retrofit URL-encodes because encoded is not set.
     */
    @GET("api/1.0/pocketpill/company/bybrandServerKey/{drugServerKey}")
    Observable<ApiResponse<String>> getCompanyStatus(@Path("drugServerKey") String drugServerKey);

    /**
     * Upload replies are typed ApiResponse<Object>, so callers get no typed data back.
     */
    @POST("api/1.0/pocketpill/refillReminder")
    Observable<ApiResponse<Object>> uploadRefillReminder(@Body DrugReminder drugReminder);

    @POST("api/1.0/pocketPill/drugRating/{brandServerKey}/brands")
    Observable<ApiResponse<Object>> addDrugRatingToServer(@Path("brandServerKey") String brandServerKey, @Body DrugReview drugReview);

    /**
     * The drug classification rows for the groups table (GroupsDownloadTask).
     */
    @GET("api/1.0/pocketPill/drugClassification")
    Observable<List<Groups>> getGroups();
}
