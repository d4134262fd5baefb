package com.torrorio.httpcanary.base;

import android.os.Bundle;
import android.widget.ListView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;
import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.ViewHolderAdapter;

import java.util.List;

/**
 * A screen showing one list, filled by the subclass's adapter.
 */
public abstract class BaseActivity2<T> extends BaseActivity {

    protected ViewHolderAdapter<T> adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        listView = findViewById(R.id.list_view);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(adapter.getItem(position)));
        listView.setOnItemLongClickListener((parent, view, position, id) -> onItemLongClick(adapter.getItem(position)));
    }

    protected abstract ViewHolderAdapter<T> createAdapter();

    /** Shows these items instead of the current ones. */
    protected void setItems(List<T> items) {
        adapter.replaceAll(items);
        adapter.notifyDataSetChanged();
    }

    protected void onItemClick(T item) {
    }

    /** True when the long click was used. */
    protected boolean onItemLongClick(T item) {
        return false;
    }

    /** Asks with this message; on yes deletes the item and drops it from the list. */
    protected final void confirmRemove(CharSequence message, T item, Runnable delete) {
        new ListenerClearingDialogBuilder(this)
                .setMessage(message)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    delete.run();
                    adapter.remove(item);
                    adapter.notifyDataSetChanged();
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    protected final void setSubtitle(int resId) {
        getSupportActionBar().setSubtitle(resId);
    }

    protected final void scrollToPosition(int position) {
        listView.setSelection(position);
    }
}
