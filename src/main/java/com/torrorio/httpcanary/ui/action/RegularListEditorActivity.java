package com.torrorio.httpcanary.ui.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.Regular;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;
import com.torrorio.ufc70.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Edits the replacement rules of a body ("content", shown as the rules change it) and returns
 * them as "regulars".
 */
public class RegularListEditorActivity extends BaseActivity {

    private RegularAdapter adapter;
    private TextView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regular_list_editor);
        preview = findViewById(R.id.regular_preview);
        adapter = new RegularAdapter(this);
        ListView list = findViewById(R.id.regular_list);
        list.setAdapter(adapter);
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            adapter.removeAt(position);
            updatePreview();
            return true;
        });
        updatePreview();
    }

    /** The body with the rules applied in list order; a bad pattern is shown as the error. */
    private void updatePreview() {
        adapter.notifyDataSetChanged();
        String content = getIntent().getStringExtra("content");
        try {
            for (Object item : adapter.getItems()) {
                Regular regular = (Regular) item;
                content = regular.regex ? content.replaceAll(regular.match, regular.replacement) : content.replace(regular.match, regular.replacement);
            }
            preview.setText(content);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            preview.setText(e.getMessage());
        }
    }

    private void showAddDialog() {
        View form = LayoutInflater.from(this).inflate(R.layout.dialog_regular_edit, null);
        new ListenerClearingDialogBuilder(this).setView(form)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    String match = ((EditText) form.findViewById(R.id.regular_edit_match)).getText().toString();
                    if (!match.isEmpty()) {
                        adapter.add(new Regular(null, ((EditText) form.findViewById(R.id.regular_edit_name)).getText().toString(),
                                ((CheckBox) form.findViewById(R.id.regular_edit_regex)).isChecked(), match,
                                ((EditText) form.findViewById(R.id.regular_edit_replacement)).getText().toString()));
                        updatePreview();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.regular_list_editor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add) {
            showAddDialog();
        } else if (item.getItemId() == R.id.action_save && !adapter.isEmpty()) {
            ArrayList<Regular> regulars = new ArrayList<>();
            for (Object regular : adapter.getItems()) {
                regulars.add((Regular) regular);
            }
            setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("regulars", regulars));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
