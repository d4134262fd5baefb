package com.torrorio.httpcanary.config;

import android.os.Environment;

import java.io.File;

/**
 * Folders on shared storage.
 */
public final class StoragePaths {

    private static final File APP_DIR = new File(AppConfig.STORAGE_DIR);

    /** Exported certificates: the app's folder under Documents, as the export message names it. */
    public static final String CERTIFICATE_DIR = new File(APP_DIR.getParentFile(),
            Environment.DIRECTORY_DOCUMENTS + "/" + APP_DIR.getName()).getPath();

    private StoragePaths() {
    }
}
