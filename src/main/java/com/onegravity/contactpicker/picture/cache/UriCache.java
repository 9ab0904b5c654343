/*
 * Holds a single, lazily created LRU cache from strings to Uris, which getUri queries by passing
 * Uri.EMPTY as the second argument to get.
 */
package com.onegravity.contactpicker.picture.cache;

import android.net.Uri;

public class UriCache extends LruMemoryCache<String, Uri> {

    private static UriCache instance;

    public static Uri getUri(String value) {
        return getInstance().get(value, Uri.EMPTY);
    }

    public static synchronized UriCache getInstance() {
        if (instance == null)
            instance = new UriCache();
        return instance;
    }

    private UriCache() {
        super(10 * 60 * 1000, 100);
    }
}
