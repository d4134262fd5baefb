package com.torrorio.keys.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The keys the app holds while it runs, in memory only.
 */
public final class KeyRegistry {

    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();

    private KeyRegistry() {
    }

    /** Forgets every key. */
    public static void clear() {
        KEYS.clear();
    }
}
