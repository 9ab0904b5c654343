package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.DrugReminder;

import d.c.a_2;
import d.c.f;
import d.c.o;
import rx.b_2;

import java.util.List;

/**
 * The path uses lowercase "pocketpill", unlike the other services. The list call and the update
 * call share it.
 */
public interface RefillReminderService {
    @f(a = "api/1.0/pocketpill/refillReminder")
    b_2<ApiResponse<List<DrugReminder>>>getRefillReminderList();
    @o(a = "api/1.0/pocketpill/refillReminder")
    b_2<ApiResponse<DrugReminder>> updateReminder(@a_2 DrugReminder drugReminder);
}
