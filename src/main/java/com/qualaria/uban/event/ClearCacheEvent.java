/*
 * Carries one cache size, set only in the constructor and never changed afterward.
 */
package com.qualaria.uban.event;

public class ClearCacheEvent {
    private long cacheSize;

    public ClearCacheEvent(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public long getCacheSize() {
        return cacheSize;
    }
}
