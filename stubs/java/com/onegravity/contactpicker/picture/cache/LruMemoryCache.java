// Stand-in for the contact-picker library's LruMemoryCache (library not served by any registry): a
// least-recently-used cache whose entries also expire a fixed time after they were put.
package com.onegravity.contactpicker.picture.cache;

import android.os.SystemClock;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

public class LruMemoryCache<K, V> {

    /** The LRU map; its size is the entry count unless a subclass weighs entries in sizeOf. */
    protected class SizedCache extends LruCache<K, V> {
        public SizedCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(K key, V value) {
            return 1;
        }
    }

    private final long expiryMs;
    private final SizedCache map;
    private final Map<K, Long> putTimes = new HashMap<>();

    protected LruMemoryCache(long expiryMs, int capacity) {
        this.expiryMs = expiryMs;
        this.map = createMap(capacity);
    }

    protected SizedCache createMap(int initialCapacity) {
        return new SizedCache(initialCapacity);
    }

    public synchronized void put(K key, V value) {
        map.put(key, value);
        putTimes.put(key, SystemClock.elapsedRealtime());
    }

    /** The cached value, or defaultValue when there is none or it has expired. */
    public synchronized V get(K key, V defaultValue) {
        V value = map.get(key);
        Long time = putTimes.get(key);
        if (value == null || time == null || SystemClock.elapsedRealtime() - time > expiryMs) {
            map.remove(key);
            putTimes.remove(key);
            return defaultValue;
        }
        return value;
    }
}
