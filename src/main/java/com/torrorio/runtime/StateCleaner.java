package com.torrorio.runtime;

import com.torrorio.keys.registry.KeyRegistry;

/**
 * Drops the state the app holds while it runs.
 */
public final class StateCleaner {

    private StateCleaner() {
    }

    public static void clear() {
        KeyRegistry.clear();
    }
}
