/*
 * Base list adapter for plain key and value rows shown in the rewrite_plugin_param layout.
 * Subclasses give the row title and decide how an item is edited. Tapping a row edits it directly,
 * while its action button opens a dialog whose first choice removes the row and any other choice
 * edits it.
 */
package com.torrorio.httpcanary.ui.action;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;
import com.torrorio.ufc70.util.ViewHolderAdapter;

import java.util.List;

abstract class SimpleKeyValueAdapter extends ViewHolderAdapter {
    Activity activity;

    SimpleKeyValueAdapter(Activity activity, List<RewriteKeyValue2> kvs) {
        super(activity, kvs);
        this.activity = activity;
    }

    private void onActionSelected(int position, RewriteKeyValue2 item, DialogInterface dialog, int which) {
        dialog.dismiss();
        // which is the index into http_field_action; index 0 removes the row and every other index
        // hands it to editItem.
        if (which == 0) {
            removeAt(position);
        } else {
            editItem(item, position);
        }
        // Refreshes after either branch, so a removal shows at once.
        notifyDataSetChanged();
    }

    protected abstract void editItem(RewriteKeyValue2 header, int position);

    private void onEditClick(RewriteKeyValue2 item, int i, View v) {
        editItem(item, i);
    }

    private void showActionDialog(final RewriteKeyValue2 item, final int i, final View v) {
        ListenerClearingDialogBuilder builder = new ListenerClearingDialogBuilder(this.activity);
        if (!TextUtils.isEmpty(item.key)) builder.setTitle(item.key);
        builder.setItems(R.array.http_field_action, (dialog, which) -> onActionSelected(i, item, dialog, which));
        builder.show();
    }

    @Override
    protected final void bindView(View convertView, Object obj, int position) {
        RewriteKeyValue2 kv = (RewriteKeyValue2) obj;
        // Listeners are reset on each bind because rows are recycled; the captured position is the
        // one at bind time.
        findCachedView(convertView, R.id.param_action).setOnClickListener(v -> showActionDialog(kv, position, v));
        TextView titleView = (TextView) findCachedView(convertView, R.id.param_title);
        titleView.setText(getTitle());
        TextView nameView = (TextView) findCachedView(convertView, R.id.param_name);
        nameView.setText(kv.key);
        TextView valueView = (TextView) findCachedView(convertView, R.id.param_value);
        valueView.setText(kv.value);
        convertView.setOnClickListener(v -> onEditClick(kv, position, v));
    }

    protected abstract String getTitle();

    @Override
    protected final int getLayoutResId(int position) {
        return R.layout.rewrite_plugin_param;
    }
}
