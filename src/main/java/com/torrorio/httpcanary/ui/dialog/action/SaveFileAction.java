/*
 * Base grid action that saves content under a user-chosen name in the download folder of the
 * storage directory. A click dismisses the dialog and opens InputDialog. The accepted name goes to
 * prepareDownload, which creates the path and then runs writeFile on a new thread. Each outcome is
 * posted as a message on the UI thread.
 */
package com.torrorio.httpcanary.ui.dialog.action;

import android.app.Activity;
import android.view.View;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.ui.dialog.InputDialog;
import com.torrorio.httpcanary.utils.AsyncJobs;

import java.io.File;

public abstract class SaveFileAction extends MessageAction {
    protected SaveFileAction(Activity activity, int resId) {
        super(activity, resId);
    }

    /**
     * Called on a background thread with the prepared File; returns true on success, which selects
     * the success message.
     */
    public abstract boolean writeFile(File file);

    private void prepareDownload(String fileName) {
        // Example: the name "log" gives STORAGE_DIR/download/log, which is created as a directory
        // with mkdirs and is the same File later given to writeFile.
        final File dir = new File(AppConfig.STORAGE_DIR, "download/" + fileName);
        // If the path is missing and cannot be created, the name is shown in an error message and
        // writeFile is never called.
        if (!dir.exists() && !dir.mkdirs()) {
            activity.runOnUiThread(() -> showError(fileName));
            return;
        }
        // prepareDownload is reached from the input dialog's button click on the UI thread, so the
        // write is moved to a new thread.
        AsyncJobs.newThread(() -> onFileReady(dir));
    }

    private void onFileReady(File file) {
        if (writeFile(file) == false) {
            activity.runOnUiThread(() -> showFailure());
        } else {
            activity.runOnUiThread(() -> showSuccess());
        }
    }

    private void showError(String fileName) {
        MessageUtils.showMessage(getContentView(), activity.getString(R.string.directory_not_found, fileName));
    }

    private void showSuccess() {
        MessageUtils.showMessage(getContentView(), activity.getString(R.string.saved_to, "HttpCanary/download/"));
    }

    private void showFailure() {
        MessageUtils.showMessage(getContentView(), R.string.handle_fail);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        InputDialog.showInputDialog(activity, fileName -> prepareDownload(fileName));
    }
}
