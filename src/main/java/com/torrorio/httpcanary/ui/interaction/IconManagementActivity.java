/*
 * Shows every icon mapping from IconContentType.createTypes with its icon, a type summary and an
 * optional alias. Tapping a row opens IconContentTypeActivity with request code 1 and passes that
 * mapping and the whole list. The edited copy that comes back is merged into the row with the same
 * name. On back, the list is handed to IconContentType.update before the screen closes.
 */
package com.torrorio.httpcanary.ui.interaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.ViewHolderAdapter;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.model.IconContentType;
import com.torrorio.httpcanary.widget.SimulateListView;

import java.util.ArrayList;
import java.util.List;

public class IconManagementActivity extends BaseActivity {
    /**
     * Holds the mappings that are shown and edited; onActivityResult changes its items in place.
     */
    private IconAdapter adapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results of the editor request are handled; data is null when the editor closed
        // without setting a result.
        if (requestCode != 1 || data == null) {
            return;
        }

        IconContentType contentType = data.getParcelableExtra(IconContentTypeActivity.KEY_ICON_CONTENT_TYPE);
        if (contentType != null) {
            // The returned mapping is a parceled copy, so its types and alias are copied onto the
            // row with the same name rather than replacing it; the first match wins.
            for (IconContentType type : adapter.getItems()) {
                if (TextUtils.equals(type.name, contentType.name)) {
                    type.types = contentType.types;
                    type.alias = contentType.alias;
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaving by back is the only path in this screen that passes the edits to
     * IconContentType.update.
     */
    @Override
    public void onBackPressed() {
        //noinspection unchecked
        IconContentType.update(adapter.getItems());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_management);

        adapter = new IconAdapter(this, IconContentType.createTypes());
        ((SimulateListView) findViewById(R.id.list_content)).setAdapter(adapter);
    }

    private final class IconAdapter extends ViewHolderAdapter<IconContentType> {
        private IconAdapter(Context context, List<IconContentType> types) {
            super(context, types);
        }

        @Override
        protected final void bindView(View convertView, IconContentType item, int position) {
            IconContentType type = item;
            ImageView iconView = findCachedView(convertView, R.id.iv_icon);
            iconView.setImageDrawable(type.getIcon(context));

            TextView typeView = findCachedView(convertView, R.id.tv_type);
            // For the summary text, no mapped types gives a fixed message and one type shows that
            // type; three types, for example, show the wildcard string formatted with 3.
            if (CollectionUtils.isEmpty(type.types)) {
                typeView.setText(R.string.m_no_mapped_icon_content_type);
            } else {
                String title = type.types.size() == 1 ? type.types.get(0) : context.getString(
                        R.string.m_icon_content_type_wildcard, type.types.size());
                typeView.setText(title);
            }

            TextView aliasView = findCachedView(convertView, R.id.tv_alias);
            aliasView.setText(type.alias);
            aliasView.setVisibility(TextUtils.isEmpty(type.alias) ? View.GONE : View.VISIBLE);

            convertView.setOnClickListener((v) -> openEditor(type, v));
        }

        @Override
        protected final int getLayoutResId(int position) {
            return R.layout.list_item_icon;
        }

        private void openEditor(IconContentType type, View view) {
            Intent intent = new Intent(IconManagementActivity.this, IconContentTypeActivity.class);
            intent.putExtra(IconContentTypeActivity.KEY_ICON_CONTENT_TYPE, (Parcelable) type);
            // The cast requires the adapter's backing list to be an ArrayList, since this extra
            // takes only an ArrayList; any other List type would throw ClassCastException.
            intent.putParcelableArrayListExtra(IconContentTypeActivity.KEY_ICON_CONTENT_TYPES,
                    (ArrayList<? extends Parcelable>) adapter.getItems());
            startActivityForResult(intent, 1);
        }
    }
}
