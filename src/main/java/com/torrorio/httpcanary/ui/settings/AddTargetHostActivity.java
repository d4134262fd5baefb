/*
 * Edits a target host name or IP, prefilled from EXTRA_HOST, and returns the text as EXTRA_HOST
 * with RESULT_OK. After each edit, the save item is enabled only if the text is non-empty and does
 * not match any entry in "selected_hosts" ignoring case. The text must also pass
 * HostUtils.isValidIp or HostUtils.isValidHost.
 */
package com.torrorio.httpcanary.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.utils.HostUtils;
import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.CollectionUtils;

import java.util.List;

public final class AddTargetHostActivity extends BaseActivity {

    public static final String EXTRA_HOST = "host";

    private EditText hostInput;
    private MenuItem saveMenuItem;
    /**
     * This list is null when the caller passes no "selected_hosts". The duplicate check then skips
     * it.
     */
    private List<String> selectedHosts;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_target_host);

        selectedHosts = getIntent().getStringArrayListExtra("selected_hosts");
        String host = getIntent().getStringExtra(EXTRA_HOST);
        // A null host becomes empty so setText and setSelection work, and the cursor is placed
        // after the prefilled text.
        if (host == null) host = "";

        hostInput = findViewById(R.id.et_host);
        hostInput.setText(host);
        hostInput.setSelection(host.length());
        // The watcher is attached after the prefill, and the menu creates save disabled. A
        // prefilled host therefore cannot be saved until it is edited.
        hostInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public final void afterTextChanged(Editable s) {
                if (saveMenuItem == null) return;
                String host = s.toString();
                boolean enabled = true;
                if (host.isEmpty()) {
                    enabled = false;
                } else if (!CollectionUtils.isEmpty(selectedHosts)) {
                    for (String selectedHost : selectedHosts) {
                        // For example, typing "Example.com" when "example.com" is already selected
                        // disables saving.
                        if (host.equalsIgnoreCase(selectedHost)) {
                            enabled = false;
                            break;
                        }
                    }
                }
                // A new host is accepted only if one of the HostUtils checks passes
                enabled = enabled &&
                        (HostUtils.isValidIp(host) ||
                        HostUtils.isValidHost(host));
                saveMenuItem.setEnabled(enabled);
            }
        });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_target_host, menu);
        saveMenuItem = menu.findItem(R.id.action_save);
        saveMenuItem.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The selected item is compared by identity with the stored save item. The returned text
        // is whatever the field holds, which last passed the watcher's checks.
        if (item == saveMenuItem) {
            Intent data = new Intent();
            data.putExtra(EXTRA_HOST, hostInput.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
