package com.talbeno.pocketpill.pillreminder.util;

/**
 * Unchecked wrapper for a failure to read or write stored drug data.
 */
public class DataAccessException extends RuntimeException {

    public DataAccessException(Throwable cause) {
        super(cause);
    }
}
