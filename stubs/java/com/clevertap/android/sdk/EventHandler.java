// Part of the plain CleverTap stand-in (see CleverTapAPI): keeps the pushed events in memory.
package com.clevertap.android.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventHandler {

    final List<Map<String, Object>> events = new ArrayList<>();

    public synchronized void push(String eventName, Map<String, Object> properties) {
        Map<String, Object> event = new HashMap<>(properties);
        event.put("evtName", eventName);
        events.add(event);
    }
}
