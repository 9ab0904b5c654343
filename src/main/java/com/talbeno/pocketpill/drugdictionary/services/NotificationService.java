/*
 * Fetches notifications with a GET that takes no arguments, so the call carries no path, query or
 * body values of its own.
 */
package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.NotificationInfo;

import retrofit2.http.GET;
import rx.Observable;

import java.util.List;

/**
 * Service Interface Associated with User Notifications
 */
public interface NotificationService {
    @GET("api/1.0/pocketPill/getNotifications")
    Observable<ApiResponse<List<NotificationInfo>>>getNotificationList();
}
