// Part of the plain CleverTap stand-in (see CleverTapAPI): keeps the pushed profile in memory.
package com.clevertap.android.sdk;

import java.util.HashMap;
import java.util.Map;

public class ProfileHandler {

    final Map<String, Object> profile = new HashMap<>();

    public synchronized void push(Map<String, Object> profileUpdate) {
        profile.putAll(profileUpdate);
    }
}
