// Stand-in for the contact-picker library's LruMemoryCache (library not served by any registry): a
// least-recently-used cache of the given capacity. The app's caches only read from it (nothing of
// the app puts entries), so it keeps no expiry times.
package com.onegravity.contactpicker.picture.cache;

import android.util.LruCache;

public class LruMemoryCache<K, V> {

    /** The LRU map; its size is the entry count unless a subclass weighs entries in sizeOf. */
    protected class SizedCache extends LruCache<K, V> {
        public SizedCache(int maxSize) {
            super(maxSize);
        }
    }

    private final SizedCache map;

    protected LruMemoryCache(long expiryMs, int capacity) {
        this.map = createMap(capacity);
    }

    protected SizedCache createMap(int initialCapacity) {
        return new SizedCache(initialCapacity);
    }

    /** The cached value, or defaultValue when there is none. */
    public synchronized V get(K key, V defaultValue) {
        V value = map.get(key);
        return value != null ? value : defaultValue;
    }
}
