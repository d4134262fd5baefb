package com.torrorio.httpcanary.base;

import android.Manifest;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.torrorio.ufc70.util.PermissionUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks for the storage permission that saving and exporting files need.
 */
public final class PermissionRequester {

    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final AtomicInteger requests = new AtomicInteger();

    private PermissionRequester() {
    }

    /** Answers at once when the permission is held, else after the user has chosen. */
    @SuppressWarnings("unchecked")
    public static void request(FragmentActivity activity, Callback callback) {
        if (PermissionUtils.hasPermission(activity, PERMISSION)) {
            callback.onGranted();
            return;
        }
        ActivityResultLauncher<String>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("permission_" + requests.incrementAndGet(),
                new ActivityResultContracts.RequestPermission(), granted -> {
                    launcher[0].unregister();
                    if (granted) {
                        callback.onGranted();
                    } else {
                        callback.onDenied();
                    }
                });
        launcher[0].launch(PERMISSION);
    }

    public interface Callback {
        void onGranted();

        void onDenied();
    }
}
