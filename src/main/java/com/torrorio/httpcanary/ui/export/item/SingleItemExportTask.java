/*
 * Exports one body item as item.bin, accepting it without condition. A null or empty body writes
 * nothing and still succeeds. Because the list holds one element, the fixed name cannot clash with
 * another item.
 */
package com.torrorio.httpcanary.ui.export.item;

import android.app.Activity;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.ui.capture.ContentAdapter;

import java.util.Collections;

public final class SingleItemExportTask extends ItemListExportTask {
    public SingleItemExportTask(Activity activity, ContentAdapter.BodyItem item) {
        super(activity, R.string.export_single_item, Collections.singletonList(item));
    }

    @Override
    protected String itemName(int index) {
        return "item";
    }

    @Override
    protected boolean accepts(ContentAdapter.BodyItem item) {
        return true;
    }
}
