/*
 * Stand-in for the platform: one in-memory cache per application.
 */
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache {

    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>(16);

    public static IAppCache get(String app) {
        return CACHES.computeIfAbsent(app, name -> new MemoryCache());
    }

    /** Drops every application's cache (the store's clear calls it). */
    public static void clear() {
        CACHES.clear();
    }

    private static class MemoryCache implements IAppCache {

        private final Map<String, Object> values = new ConcurrentHashMap<>(16);

        @Override
        public <T> T get(String key, Class<T> type) {
            return type.cast(values.get(key));
        }

        @Override
        public void put(String key, Object value) {
            values.put(key, value);
        }
    }
}
