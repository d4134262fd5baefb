/*
 * Exports only the request body. The request headers are parsed into content info, and
 * BodyExporter receives the request capture file, the body's offset within that file and the
 * "request_body" fallback name. Its boolean becomes the task's result, so an empty body counts as
 * success.
 */
package com.torrorio.httpcanary.ui.dialog.action.file;

import android.app.Activity;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.model.ContentInfo;
import com.torrorio.httpcanary.ui.dialog.action.SaveFileAction;

import java.io.File;

public final class RequestBodyExportTask extends SaveFileAction {
    private final HttpCaptureRecord record;

    public RequestBodyExportTask(Activity activity, HttpCaptureRecord record) {
        super(activity, R.string.export_request_body);
        this.record = record;
    }

    @Override
    public boolean writeFile(File dir) {
        return BodyExporter.exportBody(dir, record.getReqFilePath(), record.getReqBodyOffset(),
                ContentInfo.parse(record.getReqHeaders()), "request_body");
    }
}
