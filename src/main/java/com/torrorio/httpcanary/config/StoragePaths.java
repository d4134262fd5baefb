package com.torrorio.httpcanary.config;

/**
 * Folders under the app's directory on shared storage.
 */
public final class StoragePaths {

    /** Exported certificates. */
    public static final String CERTIFICATE_DIR = AppConfig.STORAGE_DIR + "/certificate";

    private StoragePaths() {
    }
}
