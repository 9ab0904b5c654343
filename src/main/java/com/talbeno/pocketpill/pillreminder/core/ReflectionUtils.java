/*
 * Makes the field accessible, then assigns value on object, and turns an IllegalAccessException
 * into an unchecked DataAccessException.
 */
package com.talbeno.pocketpill.pillreminder.core;

import com.talbeno.pocketpill.pillreminder.util.DataAccessException;

import java.lang.reflect.Field;

/**
 * Writes a field directly, bypassing its setter.
 */
public class ReflectionUtils {

    public static void setFieldValue(Field field, Object object, Object value) {
        try {
            field.setAccessible(true);
            field.set(object, value);
        } catch (IllegalAccessException e) {
            // Other failures of set, such as a value of the wrong type, pass through unwrapped.
            throw new DataAccessException(e);
        }
    }
}
