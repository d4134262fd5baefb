/*
 * Lists headers to be rewritten, lets the user add, edit, retype or remove them, and turns the
 * list back into header data. setData must run before getHeaders, getContentInfo, setContentLength
 * or onActivityResult, because those use the adapter it creates; it also stores the Fragment that
 * launches the header editor. The editor is started with request code 0x300 for a new header and
 * 0x301 for an existing one, and the host must pass those results to onActivityResult. The
 * empty-state header view and the add-button footer are created in onFinishInflate.
 */
package com.torrorio.httpcanary.ui.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.github.megatronking.netbare.http.packet.HttpHeader;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.model.ContentInfo;
import com.torrorio.httpcanary.ui.editor.HttpEditorHeaderActivity;
import com.torrorio.httpcanary.widget.SimulateListView;
import com.torrorio.ufc70.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class RewritePluginEditorHeaderView extends LinearLayout {
    private Fragment fragment;
    private SimulateListView listView;
    private HeaderAdapter adapter;
    private View emptyView;
    private View addButton;

    public RewritePluginEditorHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Attaches the adapter only when the list has none yet, so later calls just refresh rows;
     * before setData the adapter is null and only the empty view and add button are shown.
     */
    private void refreshView() {
        if (listView == null) return;
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        addButton.setVisibility(View.VISIBLE);
    }

    private void onAddClick(View v) {
        Intent intent = new Intent(getContext(), HttpEditorHeaderActivity.class);
        fragment.startActivityForResult(intent, 0x300);
    }

    /**
     * Builds an HttpHeader from every row, whatever its type, and lets ContentInfo.parse derive
     * the content info; an empty list yields null.
     */
    public ContentInfo getContentInfo() {
        List<RewriteKeyValue> headers = getHeaders();
        if (CollectionUtils.isEmpty(headers)) return null;
        List<HttpHeader> httpHeaders = new ArrayList<>();
        for (RewriteKeyValue header : headers) {
            httpHeaders.add(new HttpHeader(header.key, header.value));
        }
        return ContentInfo.parse(httpHeaders);
    }

    public List<RewriteKeyValue> getHeaders() {
        return adapter.getItems();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = findViewById(R.id.list);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        emptyView = inflater.inflate(R.layout.list_text, listView, false);
        addButton = inflater.inflate(R.layout.editor_button, listView, false);
        addButton.setOnClickListener(this::onAddClick);
        listView.addHeaderView(emptyView);
        listView.addFooterView(addButton);
        refreshView();
    }

    /**
     * data must be non-null whenever the result is OK, since both branches read extras from it; a
     * blank name discards the result in both branches.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        // Add header
        if (requestCode == 0x300) {
            String name = data.getStringExtra("name");
            String value = data.getStringExtra("value");
            if (TextUtils.isEmpty(name)) return;
            adapter.add(new RewriteKeyValue(name, value, RewriteKeyValue.TYPE_CUSTOM));
            adapter.notifyDataSetChanged();

        // Edit header
        } else if (requestCode == 0x301) {
            // Replaces the row in place: with three headers and position 1, the old row 1 is
            // removed and the edited one inserted at 1, so order is kept; an edited row always
            // becomes custom, and a position at or past the count is ignored.
            int position = data.getIntExtra("position", 0);
            String name = data.getStringExtra("name");
            String value = data.getStringExtra("value");
            if (TextUtils.isEmpty(name)) return;
            if (position < adapter.getCount()) {
                adapter.removeAt(position);
                adapter.insert(new RewriteKeyValue(name, value, RewriteKeyValue.TYPE_CUSTOM), position);
                adapter.notifyDataSetChanged();
            }
        }
    }

    // A non-negative length sets Content-Length to a custom value, a negative one makes it follow the original.
    public final void setContentLength(long length) {
        // The loop does not stop at the first match, so when several headers are named
        // Content-Length in any letter case, the last one is changed; with none, nothing happens.
        RewriteKeyValue contentLengthKV = null;
        for (RewriteKeyValue kv : getHeaders()) {
            if (kv.key.equalsIgnoreCase("Content-Length")) {
                contentLengthKV = kv;
            }
        }
        if (contentLengthKV != null) {
            if (length >= 0) {
                contentLengthKV.type = RewriteKeyValue.TYPE_CUSTOM;
                contentLengthKV.value = String.valueOf(length);
            } else {
                // Switching to follow keeps the old value text; only the type changes.
                contentLengthKV.type = RewriteKeyValue.TYPE_FOLLOW;
            }
            adapter.notifyDataSetChanged();
        }
    }

    public final void setData(Fragment fragment, List<HttpCaptureRecord.Entry> headers) {
        this.fragment = fragment;
        // Every incoming header starts as follow type; a null or empty list gives an empty
        // adapter.
        List<RewriteKeyValue> result = new ArrayList<>(CollectionUtils.isEmpty(headers) ? 0 : headers.size());
        if (!CollectionUtils.isEmpty(headers)) {
            for (HttpCaptureRecord.Entry entry : headers) {
                result.add(new RewriteKeyValue(entry.name, entry.value, RewriteKeyValue.TYPE_FOLLOW));
            }
        }
        // The adapter is created once, with the Fragment's Activity, and later calls swap its
        // contents.
        if (adapter == null) {
            adapter = new HeaderAdapter(fragment.getActivity(), result);
        } else {
            adapter.replaceAll(result);
        }
        refreshView();
    }

    private final class HeaderAdapter extends TypedKeyValueAdapter {
        private HeaderAdapter(Activity activity, List<RewriteKeyValue> headers) {
            super(activity, headers);
        }

        @Override
        public final void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Runs after each data change so the empty view shows exactly when there are no rows.
            if (emptyView != null) emptyView.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        protected final String getTitle() {
            return appContext.getString(R.string.http_field_header);
        }

        @Override
        protected final void editItem(RewriteKeyValue header, int position) {
            // Passes the row's position, name and value to the editor so the 0x301 result can
            // replace the same row.
            Intent intent = new Intent(appContext, HttpEditorHeaderActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("name", header.key);
            intent.putExtra("value", header.value);
            fragment.startActivityForResult(intent, 0x301);
        }
    }
}
