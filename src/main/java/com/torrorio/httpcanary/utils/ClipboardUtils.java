/*
 * Copies plain text to the system clipboard under the label HttpCanary, and returns false when no
 * clipboard service is available.
 */
package com.torrorio.httpcanary.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.torrorio.httpcanary.App;

public final class ClipboardUtils {

    private static volatile ClipboardManager clipboardManager;

    public static boolean copy(CharSequence text) {
        // Double-checked locking on the volatile field fetches the manager once across threads; a
        // null result is fetched again on the next call.
        if (clipboardManager == null) {
            synchronized (ClipboardUtils.class) {
                if (clipboardManager == null) {
                    clipboardManager = (ClipboardManager)
                            App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                }
            }
        }

        if (clipboardManager == null) {
            return false;
        }

        clipboardManager.setPrimaryClip(ClipData.newPlainText("HttpCanary", text));
        return true;
    }
}
