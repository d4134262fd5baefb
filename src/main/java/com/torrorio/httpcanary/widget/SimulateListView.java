package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that lays out every row at once, headers first and footers last, so it can sit inside a
 * scrolling view. Rows are rebuilt whenever the adapter reports a change.
 */
public class SimulateListView extends LinearLayout {

    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            layoutRows();
        }

        @Override
        public void onInvalidated() {
            layoutRows();
        }
    };
    private ListAdapter adapter;
    private OnItemClickListener listener;

    public SimulateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        layoutRows();
    }

    public void addFooterView(View view) {
        footers.add(view);
        layoutRows();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        layoutRows();
    }

    /** A row's click goes to the listener instead of any click listener the row set itself. */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        layoutRows();
    }

    private void layoutRows() {
        removeAllViews();
        for (View header : headers) {
            addView(header);
        }
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, this);
            final int position = i;
            if (listener != null) {
                row.setOnClickListener(v -> listener.onItemClick(this, v, position, adapter.getItemId(position)));
            }
            addView(row);
        }
        for (View footer : footers) {
            addView(footer);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SimulateListView parent, View view, int position, long id);
    }
}
