/*
 * Renames an existing filter label, identified by the current name passed in the name extra. The
 * save menu item is enabled only while the field holds a non-empty name that differs from the
 * original. The text watcher and onCreateOptionsMenu keep that state in step. On save, the new
 * name is checked against the stored labels. If it is free, the label found by the old name gets
 * the new name and a fresh timestamp, and the label list screen is brought back to the top, which
 * reloads it.
 */
package com.torrorio.httpcanary.ui.filter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.KeyboardUtils;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.db.FilterLabel;
import com.torrorio.httpcanary.db.FilterLabelDao;

import java.util.List;

public class FilterLabelRenameActivity extends BaseActivity {
    public static final String EXTRA_NAME = "name";
    private EditText nameEditText;
    private MenuItem saveItem;
    private String originalName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_label_rename);
        originalName = getIntent().getStringExtra(EXTRA_NAME);
        // Without a name there is no label to look up, so the screen closes at once.
        if (TextUtils.isEmpty(originalName)) {
            finish();
            return;
        }
        nameEditText = findViewById(R.id.nameEditText);
        // The text is set before the watcher is added, so the watcher does not run for it.
        nameEditText.setText(originalName);
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text restored on re-creation arrives before the menu exists.
                if (saveItem == null) return;
                String value = nameEditText.getText().toString();
                saveItem.setEnabled(!value.isEmpty() && !TextUtils.equals(originalName, value));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.file_chart_exec, menu);
        // saveItem stays null until the menu is built, and afterTextChanged and
        // onOptionsItemSelected both read it.
        saveItem = menu.findItem(R.id.save);
        // Starts enabled only if the field already holds a different, non-empty name.
        String value = nameEditText.getText().toString();
        saveItem.setEnabled(!value.isEmpty() && !TextUtils.equals(originalName, value));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is compared by identity with the one captured in onCreateOptionsMenu, not by
        // id.
        if (item == saveItem) {
            KeyboardUtils.hideKeyboard(nameEditText);

            String name = nameEditText.getText().toString();
            FilterLabelDao dao = App.getInstance().daoSession.getFilterLabelDao();
            List<FilterLabel> labels = dao.queryBuilder().where(FilterLabelDao.Properties.Name.eq(name)).build().list();
            // When another label already has the name, a message is shown and the screen stays
            // open so the user can try again.
            if (!CollectionUtils.isEmpty(labels)) {
                MessageUtils.showMessage(nameEditText, R.string.filter_label_name_exists);
                return true;
            }

            FilterLabel label = dao.queryBuilder().where(FilterLabelDao.Properties.Name.eq(originalName)).build().unique();
            label.setName(name);
            // Refreshing the timestamp makes the renamed label sort first, because the list is
            // ordered by timestamp descending.
            label.setTimestamp(System.currentTimeMillis());
            dao.update(label);
            // With SINGLE_TOP and CLEAR_TOP, an existing label list receives this intent in
            // onNewIntent, which reloads the labels from the database. finish then removes this
            // screen.
            Intent intent = new Intent(this, FilterMoreLabelsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
