/*
 * Renames an existing rewrite plugin. The current name comes in the name extra; without it the
 * screen closes at once. Save is enabled only for a non-empty name that differs from the original,
 * both when the menu is built and on every edit. On save, the new name is rejected if a plugin or
 * static injector already uses it; otherwise the plugin and static injector that carry the
 * original name are both renamed and RESULT_OK is returned.
 */
package com.torrorio.httpcanary.ui.action;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.db.HttpStaticInjector;
import com.torrorio.httpcanary.db.HttpStaticInjectorDao;
import com.torrorio.httpcanary.db.Plugin;
import com.torrorio.httpcanary.db.PluginDao;
import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.KeyboardUtils;

import java.util.List;

public final class RewritePluginRenameActivity extends BaseActivity {
    public static final String EXTRA_NAME = "name";

    private EditText nameInput;

    /**
     * Kept so the menu state and the database lookups can refer to the name the screen opened
     * with.
     */
    private String originalName;
    private MenuItem saveItem;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String name = intent.getStringExtra(EXTRA_NAME);
        // finish() alone does not end onCreate, so the return keeps the layout from being set up
        // for a screen that is closing.
        if (TextUtils.isEmpty(name)) {
            finish();
            return;
        }
        this.originalName = name;

        setContentView(R.layout.plugin_create);
        this.nameInput = findViewById(R.id.name);
        this.nameInput.setText(name);
        this.nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (saveItem != null) {
                    String currentName = nameInput.getText().toString();
                    // Compares against the captured extra, which equals originalName, so typing
                    // the original name back disables save.
                    saveItem.setEnabled(!currentName.isEmpty() && !currentName.equals(name));
                }
            }
        });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rewrite_plugin_rename, menu);
        this.saveItem = menu.findItem(R.id.save);
        // Starts enabled only if the field already holds a different, non-empty name.
        String currentName = this.nameInput.getText().toString();
        this.saveItem.setEnabled(!currentName.isEmpty() && !currentName.equals(this.originalName));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item == this.saveItem) {
            KeyboardUtils.hideKeyboard(this.nameInput);
            String newName = this.nameInput.getText().toString();

            // Check name is duplicate or not.
            PluginDao pluginDao = App.getInstance().daoSession.getPluginDao();
            // Only exact matches of the new name among plugins or static injectors count as duplicates.
            List<Plugin> dPlugin = pluginDao.queryBuilder()
                    .where(PluginDao.Properties.Name.eq(newName))
                    .build().list();
            // The new name is checked before the originals are looked up, so a clash leaves both
            // records untouched.
            if (!CollectionUtils.isEmpty(dPlugin) || !CollectionUtils.isEmpty(App.getInstance().daoSession
                    .getHttpStaticInjectorDao().queryBuilder()
                    .where(HttpStaticInjectorDao.Properties.Name.eq(newName))
                    .build().list())) {
                MessageUtils.showMessage(this.nameInput, R.string.plugin_name_exists);
                return true;
            }

            // Both records must be found under the original name; if either query is empty the
            // screen closes with no result set and nothing is renamed.
            dPlugin = pluginDao.queryBuilder()
                    .where(PluginDao.Properties.Name.eq(this.originalName))
                    .build().list();
            if (CollectionUtils.isEmpty(dPlugin)) {
                finish();
                return true;
            }
            HttpStaticInjectorDao staticInjectorDao = App.getInstance().daoSession.getHttpStaticInjectorDao();
            List<HttpStaticInjector> dStaticInjector = staticInjectorDao.queryBuilder()
                    .where(HttpStaticInjectorDao.Properties.Name.eq(this.originalName))
                    .build().list();
            if (CollectionUtils.isEmpty(dStaticInjector)) {
                finish();
                return true;
            }
            // Only the first match of each query is renamed, and insertOrReplace writes each
            // record back under its key.
            Plugin plugin = dPlugin.get(0);
            plugin.setName(newName);
            pluginDao.insertOrReplace(plugin);
            HttpStaticInjector si = dStaticInjector.get(0);
            si.setName(newName);
            staticInjectorDao.insertOrReplace(si);
            // RESULT_OK is set only on this path, so the caller sees it only when both records
            // were renamed.
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
