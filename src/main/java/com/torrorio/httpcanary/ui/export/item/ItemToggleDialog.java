/*
 * Switches a body item's display mode between 0 and 1 when the action is clicked, then refreshes
 * the adapter. The label is chosen once, at construction: mode 0 shows the hide text and any other
 * mode shows the show text.
 */
package com.torrorio.httpcanary.ui.export.item;

import android.app.Activity;
import android.view.View;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.ui.capture.ContentAdapter;
import com.torrorio.httpcanary.ui.dialog.action.MessageAction;

public final class ItemToggleDialog extends MessageAction {
    private final ContentAdapter adapter;
    private final int position;

    public ItemToggleDialog(Activity activity, ContentAdapter adapter, int position) {
        super(activity, ((ContentAdapter.BodyItem) adapter.getItem(position)).displayMode ==
                0 ? R.string.hide_body_item : R.string.show_body_item);
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The item is looked up again by position at click time. Modes other than 0 and 1 are left
        // as they are and cause no refresh.
        ContentAdapter.BodyItem item = (ContentAdapter.BodyItem) adapter.getItem(position);
        if (item.displayMode == 1) {
            item.displayMode = 0;
            adapter.notifyDataSetChanged();
        } else if (item.displayMode == 0) {
            item.displayMode = 1;
            adapter.notifyDataSetChanged();
        }
    }
}
