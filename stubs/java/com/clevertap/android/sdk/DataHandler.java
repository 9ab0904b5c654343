// Part of the plain CleverTap stand-in (see CleverTapAPI): keeps the push token in memory.
package com.clevertap.android.sdk;

public class DataHandler {

    String fcmToken;
    boolean pushRegistered;

    public synchronized void pushFcmRegistrationId(String fcmId, boolean register) {
        fcmToken = fcmId;
        pushRegistered = register;
    }
}
