package com.torrorio.httpcanary.base;

import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;

/**
 * Picks one of the strings in the "items" array extra, the "selected_item" one ticked; a tap
 * returns it as "selected_item", leaving otherwise returns nothing.
 */
public class StringItemSelectListActivity extends StringItemsSelectListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selected.add(getIntent().getStringExtra("selected_item"));
        String[] items = getIntent().getStringArrayExtra("items");
        setItems(items == null ? null : Arrays.asList(items));
    }

    @Override
    protected void onItemClick(String item) {
        setResult(RESULT_OK, new Intent().putExtra("selected_item", item));
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
