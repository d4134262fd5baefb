/*
 * Exports a whole HTTP capture record by delegating to the record's own save into the chosen
 * directory, using the hcap export message. The boolean that save returns is the task's result.
 */
package com.torrorio.httpcanary.ui.dialog.action.file;

import android.app.Activity;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.ui.dialog.action.SaveFileAction;

import java.io.File;

public final class RecordExportTask extends SaveFileAction {
    private final HttpCaptureRecord record;

    public RecordExportTask(Activity activity, HttpCaptureRecord record) {
        super(activity, R.string.export_as_hcap);
        this.record = record;
    }

    @Override
    public boolean writeFile(File dir) {
        return record.save(dir);
    }
}
