/*
 * Base for exports that write several files into one directory. writeFile runs onFileReady,
 * exportHcy and exportBody in that order and stops at the first false, so a failed step skips
 * every step after it.
 */
package com.torrorio.httpcanary.ui.dialog.action.file;

import android.app.Activity;

import com.torrorio.httpcanary.ui.dialog.action.SaveFileAction;

import java.io.File;

/**
 * Export multiple files to a directory.
 */
abstract class FileExportTask extends SaveFileAction {
    FileExportTask(Activity activity, int messageResId) {
        super(activity, messageResId);
    }

    @Override
    public boolean writeFile(File dir) {
        return onFileReady(dir) && exportHcy(dir) && exportBody(dir);
    }

    protected abstract boolean onFileReady(File dir);
    protected abstract boolean exportHcy(File dir);
    protected abstract boolean exportBody(File dir);
}
