package com.talbeno.pocketpill.pillreminder.util;

import android.util.Log;

import org.joda.time.DateTime;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;

/**
 * Date text for the server, null-safe comparison and a debug dump of an object's fields.
 */
public class DateUtils {

    /**
     * ISO 8601 text of the date, for example "2017-03-01T00:00:00.000+05:30".
     */
    public static String getDateString(Date date) {
        return new DateTime(date).toString();
    }

    /**
     * True when both are null or both are equal.
     */
    public static boolean equalsIgnoresNull(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Logs every non-static field of the object, declared in its class and its superclasses, as
     * "label: name=value" at the given log priority.
     */
    public static void dumpObjectMembers(String tag, int priority, Object object, String label) {
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                String value;
                try {
                    value = String.valueOf(field.get(object));
                } catch (IllegalAccessException e) {
                    value = "?";
                }
                Log.println(priority, tag, label + ": " + field.getName() + "=" + value);
            }
        }
    }
}
