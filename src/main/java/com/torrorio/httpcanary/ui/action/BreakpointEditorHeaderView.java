/*
 * Edits the header list for a breakpoint. bind copies the given HttpHeaders into RewriteKeyValue2
 * items held by an adapter in a SimulateListView, with an empty-state view as the list header and
 * an add area as the footer. Tapping the add area or editing a row launches
 * HttpEditorHeaderActivity from the host activity, with request code 768 for a new header or 769
 * for an edit at a position. Results arrive at the host, which must forward them to handleResult;
 * that method appends or replaces the item. getHeaders returns the adapter's current items.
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

import com.github.megatronking.netbare.http.packet.HttpHeader;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.ui.editor.HttpEditorHeaderActivity;
import com.torrorio.httpcanary.widget.SimulateListView;

import java.util.ArrayList;
import java.util.List;

public class BreakpointEditorHeaderView extends LinearLayout {
    private View addButtonView;
    private View emptyView;
    private SimulateListView listView;

    /**
     * Set by bind; openEditor launches through it, so bind must run before the add area can be
     * used.
     */
    private Activity hostActivity;
    private HeaderAdapter headerAdapter;

    public BreakpointEditorHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from onFinishInflate, before any bind, while the adapter is still null, and again at
     * the end of every bind.
     */
    private void refreshList() {
        if (listView == null) {
            return;
        }

        // Register the adapter immediately if it is not registered.
        if (listView.getAdapter() == null) {
            listView.setAdapter(headerAdapter);
        }

        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        } else {
            // With no adapter yet, the empty view is shown directly; once an adapter exists, its
            // notifyDataSetChanged override sets the empty view's visibility.
            emptyView.setVisibility(View.VISIBLE);
        }
        addButtonView.setVisibility(View.VISIBLE);
    }

    private void openEditor(View v) {
        Intent intent = new Intent(getContext(), HttpEditorHeaderActivity.class);
        hostActivity.startActivityForResult(intent, 768);
    }

    public List<RewriteKeyValue2> getHeaders() {
        return headerAdapter.getItems();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = findViewById(R.id.listview);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // listView is passed only so layout params resolve (attach is false); both views are added
        // as list header and footer below.
        emptyView = inflater.inflate(R.layout.view_empty, listView, false);
        addButtonView = inflater.inflate(R.layout.view_add_area, listView, false);

        addButtonView.setOnClickListener(this::openEditor);
        listView.addHeaderView(emptyView);
        listView.addFooterView(addButtonView);
        refreshList();
    }

    public final void handleResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled editor, leave the list unchanged, and
        // data is read only after this check.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 768) {
            if (headerAdapter == null) {
                return;
            }
            String name = data.getStringExtra("name");
            String value = data.getStringExtra("value");
            // An empty name rejects the result, so no nameless header is added; the value may be
            // empty.
            if (TextUtils.isEmpty(name)) {
                return;
            }
            headerAdapter.add(new RewriteKeyValue2(name, value));
            headerAdapter.notifyDataSetChanged();
        } else if (requestCode == 769) {
            if (headerAdapter == null) {
                return;
            }
            // A missing position defaults to 0, and a position at or past the item count is
            // ignored (e.g. position 3 with 3 items). Removing then inserting at the same index
            // keeps the header order.
            int position = data.getIntExtra("position", 0);
            String name = data.getStringExtra("name");
            String value = data.getStringExtra("value");
            if (TextUtils.isEmpty(name) || position >= headerAdapter.getCount()) {
                return;
            }
            headerAdapter.removeAt(position);
            headerAdapter.insert(new RewriteKeyValue2(name, value), position);
            headerAdapter.notifyDataSetChanged();
        }
    }

    public final void bind(Activity hostActivity, List<HttpHeader> headers) {
        this.hostActivity = hostActivity;

        // When headers is empty, items stays empty and the list shows its empty view.
        List<RewriteKeyValue2> items = new ArrayList<>(CollectionUtils.isEmpty(headers) ? 0 : headers.size());
        if (!CollectionUtils.isEmpty(headers)) {
            for (HttpHeader header : headers) {
                items.add(new RewriteKeyValue2(header.name, header.value));
            }
        }

        // The adapter is created only once; later binds replace its contents in place, so the
        // adapter keeps the host activity passed on the first call.
        if (headerAdapter == null) {
            this.headerAdapter = new HeaderAdapter(hostActivity, items);
        } else {
            headerAdapter.replaceAll(items);
        }

        refreshList();
    }

    private final class HeaderAdapter extends SimpleKeyValueAdapter {
        private HeaderAdapter(Activity hostActivity, List<RewriteKeyValue2> items) {
            super(hostActivity, items);
        }

        @Override
        public final void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Runs on every change notification, hiding the empty view when items exist and
            // showing it when none do.
            if (null != emptyView) {
                emptyView.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        protected final void editItem(RewriteKeyValue2 item, int position) {
            Intent intent = new Intent(activity, HttpEditorHeaderActivity.class);
            // The position and current values go with the intent so handleResult's 769 branch can
            // replace this same row.
            intent.putExtra("position", position);
            intent.putExtra("name", item.key);
            intent.putExtra("value", item.value);
            hostActivity.startActivityForResult(intent, 769);
        }

        @Override
        protected final String getTitle() {
            return activity.getString(R.string.new_header_title);
        }
    }
}
