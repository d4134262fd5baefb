/*
 * Exports only the body items whose type is 1, as down0.bin, down1.bin and so on. The number is
 * the item's position among the accepted items, and an empty item keeps its number even though no
 * file is written for it.
 */
package com.torrorio.httpcanary.ui.export.item;

import android.app.Activity;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.ui.capture.ContentAdapter;

import java.util.List;

public final class DownItemsExportTask extends ItemListExportTask {
    public DownItemsExportTask(Activity activity, List<ContentAdapter.BodyItem> items) {
        super(activity, R.string.export_down_body, items);
    }

    @Override
    protected String itemName(int index) {
        return "down" + index;
    }

    @Override
    protected boolean accepts(ContentAdapter.BodyItem item) {
        return item.type == 1; // down
    }
}
