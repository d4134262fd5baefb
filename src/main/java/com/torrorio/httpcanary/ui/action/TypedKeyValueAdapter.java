/*
 * Base list adapter for key and value rows that also carry a type, follow, disable or custom,
 * shown as an icon in the rewrite_plugin_typed_param layout. Tapping a row edits it through the
 * subclass; the action button opens a single-choice dialog of types with the current type checked.
 * Subclasses supply the title and the editing behavior.
 */
package com.torrorio.httpcanary.ui.action;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;
import com.torrorio.ufc70.util.ViewHolderAdapter;

import java.util.List;

abstract class TypedKeyValueAdapter extends ViewHolderAdapter {
    private Activity activity;

    TypedKeyValueAdapter(Activity activity, List<RewriteKeyValue> kvs) {
        super(activity, kvs);
        this.activity = activity;
    }

    private void onTypeSelected(RewriteKeyValue item, int position, DialogInterface dialog, int which) {
        dialog.dismiss();
        // which is the chosen index in http_header_types and is compared to the stored type
        // directly, so the array order must match the type constants; picking the current type
        // does nothing.
        if (item.type == which) return;
        if (which == RewriteKeyValue.TYPE_CUSTOM) {
            // Custom asks the subclass to edit first, but the type is set right after, however
            // that edit ends.
            editItem(item, position);
        }
        item.type = which;
        notifyDataSetChanged();
    }

    protected abstract void editItem(RewriteKeyValue header, int position);

    private void onEditClick(RewriteKeyValue item, int i, View v) {
        editItem(item, i);
    }

    private void showTypeDialog(final RewriteKeyValue item, final int i, final View v) {
        ListenerClearingDialogBuilder builder = new ListenerClearingDialogBuilder(this.activity);
        if (!TextUtils.isEmpty(item.key)) builder.setTitle(item.key);
        builder.setSingleChoiceItems(R.array.http_header_types, item.type, (dialog, which) -> onTypeSelected(item, i, dialog, which));
        builder.show();
    }

    @Override
    protected final void bindView(View convertView, Object obj, int position) {
        // Follow and disable have their own icons below; any other type value shows the custom
        // icon.
        RewriteKeyValue item = (RewriteKeyValue) obj;
        ((ImageView) findCachedView(convertView, R.id.typed_param_type)).setImageResource(item.type == RewriteKeyValue.TYPE_FOLLOW ? R.drawable.rewrite_type_follow : (item.type == RewriteKeyValue.TYPE_DISABLE ? R.drawable.rewrite_type_disable : R.drawable.rewrite_type_custom));
        findCachedView(convertView, R.id.typed_param_action).setOnClickListener(v -> showTypeDialog(item, position, v));
        TextView titleView = (TextView) findCachedView(convertView, R.id.typed_param_title);
        titleView.setText(getTitle());
        TextView nameView = (TextView) findCachedView(convertView, R.id.typed_param_name);
        nameView.setText(item.key);
        TextView valueView = (TextView) findCachedView(convertView, R.id.typed_param_value);
        valueView.setText(item.value);
        convertView.setOnClickListener(v -> onEditClick(item, position, v));
    }

    protected abstract String getTitle();

    @Override
    protected final int getLayoutResId(int position) {
        return R.layout.rewrite_plugin_typed_param;
    }
}
