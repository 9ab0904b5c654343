/*
 * Keeps one process-wide LRU memory cache of bitmaps keyed by Uri, with a byte budget sized from
 * the device's per-app memory class. getInstance reads the memory class before it builds the
 * single instance, so createMap can use it to compute the limit. Each entry is weighed by its
 * bitmap's byte count.
 */
package com.onegravity.contactpicker.picture.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class BitmapCache extends LruMemoryCache<Uri, Bitmap> {
    private static BitmapCache instance = null;

    private static int memoryClassMb = 0;

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            memoryClassMb = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            instance = new BitmapCache();
        }
        return instance;
    }

    private BitmapCache() {
        super(5 * 60 * 1000, 50);
    }

    @Override
    protected SizedCache createMap(final int initialCapacity) {
        // One sixteenth of the memory class, in bytes: a 64 MB class gives 1024*1024*64/16 =
        // 4,194,304 bytes.
        int maxMemoryBytes = 1024 * 1024 * memoryClassMb / 16;
        return new BitmapSizeCache(maxMemoryBytes);
    }

    private class BitmapSizeCache extends SizedCache {
        public BitmapSizeCache(final int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(final Uri key, final Bitmap value) {
            return bitmapSize(key, value);
        }

        protected int bitmapSize(final Uri key, final Bitmap value) {
            return value.getByteCount();
        }
    }

}
