/*
 * Exports only the body items whose type is 0, as up0.bin, up1.bin and so on, numbered by position
 * among the accepted items. Empty bodies are skipped but keep their number.
 */
package com.torrorio.httpcanary.ui.export.item;

import android.app.Activity;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.ui.capture.ContentAdapter;

import java.util.List;

public final class UpItemsExportTask extends ItemListExportTask {
    public UpItemsExportTask(Activity activity, List<ContentAdapter.BodyItem> items) {
        super(activity, R.string.export_up_body, items);
    }

    @Override
    protected String itemName(int index) {
        return "up" + index;
    }

    @Override
    protected boolean accepts(ContentAdapter.BodyItem item) {
        return item.type == 0; // up
    }
}
