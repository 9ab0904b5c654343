/*
 * Reads the full refill reminder list with a GET and saves changes one reminder at a time with a
 * PUT to the same path, which replies with a single reminder.
 */
package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.DrugReminder;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import rx.Observable;

import java.util.List;

public interface RefillReminderService {
    @GET("api/1.0/pocketpill/refillReminder")
    Observable<ApiResponse<List<DrugReminder>>>getRefillReminderList();
    @PUT("api/1.0/pocketpill/refillReminder")
    Observable<ApiResponse<DrugReminder>> updateReminder(@Body DrugReminder drugReminder);
}
