/*
 * Base for exporting raw body items. writeFile keeps the bodies that the subclass's accepts
 * allows, in list order, then writes each non-empty one to itemName(index) + ".bin", where index
 * is its position in that filtered list.
 */
package com.torrorio.httpcanary.ui.export.item;

import android.app.Activity;

import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.FileUtils;
import com.torrorio.httpcanary.ui.capture.ContentAdapter;
import com.torrorio.httpcanary.ui.dialog.action.SaveFileAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

abstract class ItemListExportTask extends SaveFileAction {
    private final List<ContentAdapter.BodyItem> items;

    ItemListExportTask(Activity activity, int messageResId, List<ContentAdapter.BodyItem> items) {
        super(activity, messageResId);
        this.items = items;
    }

    protected abstract String itemName(int index);

    protected abstract boolean accepts(ContentAdapter.BodyItem item);

    @Override
    public boolean writeFile(File dir) {
        List<byte[]> body = new ArrayList<>();
        for (ContentAdapter.BodyItem item : items) {
            if (accepts(item)) {
                body.add(item.body);
            }
        }
        // Having no accepted items counts as success, and nothing is written.
        if (CollectionUtils.isEmpty(body)) {
            return true;
        }
        // Null or empty bodies are skipped but keep their index, so for filtered bodies [a, empty,
        // c] files are written for indices 0 and 2 only. The first failed write returns false and
        // leaves the files already written in place.
        for (int i = 0; i < body.size(); ++i) {
            byte[] value = body.get(i);
            if (value == null || value.length == 0) {
                continue;
            }
            if (!FileUtils.writeBytes(new File(dir, itemName(i) + ".bin")
                    .getPath(), value, false)) {
                return false;
            }
        }
        return true;
    }
}
