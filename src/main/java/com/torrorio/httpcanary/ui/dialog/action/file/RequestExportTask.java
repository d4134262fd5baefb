/*
 * Exports a request as three artifacts in one directory, in the order FileExportTask enforces: the
 * saved request record as request.json, a byte copy of the raw capture file as request.hcy, then
 * the extracted body through BodyExporter. The body step uses the same call as
 * RequestBodyExportTask, so it names files the same way.
 */
package com.torrorio.httpcanary.ui.dialog.action.file;

import android.app.Activity;

import com.torrorio.ufc70.util.FileUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.model.ContentInfo;

import java.io.File;
import java.io.IOException;

public final class RequestExportTask extends FileExportTask {
    private final HttpCaptureRecord record;

    public RequestExportTask(Activity activity, HttpCaptureRecord record) {
        super(activity, R.string.export_request);
        this.record = record;
    }

    @Override
    protected boolean onFileReady(File dir) {
        return FileUtils.writeString(new File(dir, "request.json")
                .getPath(), record.getReqSaveRecord().toString());
    }

    @Override
    protected boolean exportHcy(File dir) {
        // A copy failure returns false without logging, which stops the export before the body is
        // written.
        try {
            FileUtils.copy(new File(record.getReqFilePath()),
                    new File(dir, "request.hcy"));
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean exportBody(File dir) {
        // The body is read from the same capture file that was just copied, starting at the
        // request body offset.
        return BodyExporter.exportBody(dir, record.getReqFilePath(), record.getReqBodyOffset(),
                ContentInfo.parse(record.getReqHeaders()), "request_body");
    }
}
