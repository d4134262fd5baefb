/*
 * Exports a response as three artifacts in one directory, in the order FileExportTask enforces:
 * the saved response record as response.json, a byte copy of the raw capture file as response.hcy,
 * then the extracted body through BodyExporter. The body step uses the same call as
 * ResponseBodyExportTask, so it names files the same way.
 */
package com.torrorio.httpcanary.ui.dialog.action.file;

import android.app.Activity;

import com.torrorio.ufc70.util.FileUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.model.ContentInfo;

import java.io.File;
import java.io.IOException;

public final class ResponseExportTask extends FileExportTask {
    private final HttpCaptureRecord record;

    public ResponseExportTask(Activity activity, HttpCaptureRecord record) {
        super(activity, R.string.export_response);
        this.record = record;
    }

    @Override
    protected boolean onFileReady(File dir) {
        return FileUtils.writeString(new File(dir, "response.json")
                .getPath(), record.getResSaveRecord().toString());
    }

    @Override
    protected boolean exportHcy(File dir) {
        // A copy failure returns false without logging, which stops the export before the body is
        // written.
        try {
            FileUtils.copy(new File(record.getResFilePath()),
                    new File(dir, "response.hcy"));
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean exportBody(File dir) {
        // The body is read from the same capture file that was just copied, starting at the
        // response body offset.
        return BodyExporter.exportBody(dir, record.getResFilePath(), record.getResBodyOffset(),
                ContentInfo.parse(record.getResHeaders()), "response_body");
    }
}
