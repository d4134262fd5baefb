/*
 * Exports a transport capture. The record first saves itself into the directory, then every body
 * item is written as 0.bin, 1.bin and so on, by its index in the list.
 */
package com.torrorio.httpcanary.ui.export.item;

import android.app.Activity;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.TransportCaptureRecord;
import com.torrorio.httpcanary.ui.capture.ContentAdapter;

import java.io.File;
import java.util.List;

public final class TransportExportTask extends ItemListExportTask {
    private final TransportCaptureRecord record;

    public TransportExportTask(Activity activity, List<ContentAdapter.BodyItem> items, TransportCaptureRecord record) {
        super(activity, R.string.export_as_tcap, items);
        this.record = record;
    }

    @Override
    protected String itemName(int index) {
        return String.valueOf(index);
    }

    @Override
    protected boolean accepts(ContentAdapter.BodyItem item) {
        return true;
    }

    @Override
    public boolean writeFile(File dir) {
        // A failed record save short-circuits the call, so no item files are written.
        return record.save(dir, false) && super.writeFile(dir);
    }
}
