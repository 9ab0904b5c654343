package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.NotificationInfo;

import d.c.f;
import rx.b_2;

import java.util.List;

/**
 * Service Interface Associated with User Notifications
 */
public interface NotificationService {
    /**
     * Returns the current user's notifications. No user id is passed in the path.
     */
    @f(a = "api/1.0/pocketPill/getNotifications")
    b_2<ApiResponse<List<NotificationInfo>>>getNotificationList();
}
