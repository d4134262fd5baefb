/*
 * Asks for a name for a new rewrite plugin, then forwards to RewritePluginCreateActivity. The next
 * menu item is enabled only while the field is non-empty; its state is set when the menu is
 * created and updated by a text watcher. A record extra, when present, supplies a default name
 * from the label of its app. On next, the name is rejected if any plugin or static injector
 * already uses it; otherwise this screen's extras plus the name are forwarded and this screen
 * finishes.
 */
package com.torrorio.httpcanary.ui.action;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.args.Analytics;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.db.HttpStaticInjectorDao;
import com.torrorio.httpcanary.db.PluginDao;
import com.torrorio.keys.registry.KeyRegistry;
import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.KeyboardUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class RewritePluginNameActivity extends BaseActivity {
    public static final String EXTRA_NAME = "name";
    private EditText nameInput;
    private MenuItem saveItem;

    /**
     * Treats the string as a package name for the PackageManager lookup; an empty string or an
     * unknown package gives null, so no default name is set.
     */
    private CharSequence getAppLabel(String packageAndUid) {
        if (TextUtils.isEmpty(packageAndUid)) return null;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(packageAndUid, 0);
            if (appInfo != null) return appInfo.loadLabel(getPackageManager());
        } catch (PackageManager.NameNotFoundException ignored) {}
        return null;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_create);

        // Invoke Bridge.d() reflectively; if that fails the app is treated as tampered with.
        try {
            // Any reflection failure clears the key registry and logs an analytics event; setup of
            // the screen continues either way.
            Class<?> bridgeClazz = Class.forName("com.torrorio.httpcanary.jni.Bridge");
            Method methodC = bridgeClazz.getDeclaredMethod("d");
            methodC.invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ignore) {
            KeyRegistry.clear();
            Analytics.logEvent("App_Attacked_Reversed");
        }

        nameInput = findViewById(R.id.name);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String name = nameInput.getText().toString();
                // saveItem is null until onCreateOptionsMenu has run, so text changes before that
                // only skip the toggle.
                if (saveItem != null) saveItem.setEnabled(!name.isEmpty());
            }
        });

        // Set default name
        HttpCaptureRecord record = getIntent().getParcelableExtra("record");
        if (record != null) {
            CharSequence label = getAppLabel(record.getApp());
            if (label != null) nameInput.setText(label);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rewrite_plugin_create, menu);
        saveItem = menu.findItem(R.id.next);
        // Covers a default name set in onCreate before the menu existed, when the watcher could
        // not reach the item.
        saveItem.setEnabled(nameInput.length() > 0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item == saveItem) {
            KeyboardUtils.hideKeyboard(nameInput);

            String name = nameInput.getText().toString();

            // Name is duplicate.
            if (!CollectionUtils.isEmpty(App.getInstance().daoSession.getPluginDao().queryBuilder()
                    .where(PluginDao.Properties.Name.eq(name)).build().list()) ||
                    !CollectionUtils.isEmpty(App.getInstance().daoSession.getHttpStaticInjectorDao().queryBuilder()
                            .where(HttpStaticInjectorDao.Properties.Name.eq(name)).build().list())) {
                // Names are compared exactly against both the plugin and static injector tables; a
                // clash shows a message and keeps the screen open.
                MessageUtils.showMessage(nameInput, R.string.plugin_name_exists);
                return true;
            }

            Intent intent = new Intent(this, RewritePluginCreateActivity.class);

            // Forward all extras to the create screen.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                intent.putExtras(bundle);
            }

            // Set after the extras are copied so it overrides any name extra the caller passed in.
            intent.putExtra(EXTRA_NAME, name);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
