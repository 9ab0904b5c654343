/*
 * Notification entry as Gson reads it: id, recipient, sent time, two text lines, an image URL, an
 * active flag, and an action type with its URL and a notification type.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

public class NotificationInfo {
    @SerializedName("notificationId")
    public String notificationId;

    @SerializedName("sentTo")
    public String sentTo;

    /**
     * sentOn is a raw string; no date parsing happens here.
     */
    @SerializedName("sentOn")
    public String sentOn;

    @SerializedName("primaryText")
    public String primaryText;

    @SerializedName("secondaryText")
    public String secondaryText;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("isActive")
    public boolean isActive;

    @SerializedName("actionType")
    public String actionType;

    @SerializedName("url")
    public String url;

    @SerializedName("notificationType")
    public String notificationType;

}
