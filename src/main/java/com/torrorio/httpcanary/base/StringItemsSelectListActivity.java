package com.torrorio.httpcanary.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;

import com.torrorio.ufc70.util.ViewHolderAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks any number of the strings in the "items" extra; "selected_items" are ticked at the start.
 * A tap ticks or unticks a row; leaving returns the ticked strings, in list order, as
 * "selected_items".
 */
public class StringItemsSelectListActivity extends BaseActivity2<String> {

    protected final Set<String> selected = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        List<String> initial = getIntent().getStringArrayListExtra("selected_items");
        if (initial != null) {
            selected.addAll(initial);
        }
        setItems(getIntent().getStringArrayListExtra("items"));
    }

    @Override
    protected void onItemClick(String item) {
        if (!selected.remove(item)) {
            selected.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        ArrayList<String> result = new ArrayList<>();
        for (String item : adapter.getItems()) {
            if (selected.contains(item)) {
                result.add(item);
            }
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("selected_items", result));
        super.onBackPressed();
    }

    @Override
    protected ViewHolderAdapter<String> createAdapter() {
        return new ViewHolderAdapter<String>(this) {
            @Override
            protected int getLayoutResId(int position) {
                return android.R.layout.simple_list_item_multiple_choice;
            }

            @Override
            protected void bindView(View view, String item, int position) {
                CheckedTextView row = (CheckedTextView) view;
                row.setText(item);
                row.setChecked(selected.contains(item));
            }
        };
    }
}
