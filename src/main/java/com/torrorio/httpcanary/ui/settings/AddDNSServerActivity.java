/*
 * Collects a DNS server address and returns it to the caller as EXTRA_DNS with RESULT_OK. The save
 * menu item starts disabled and is switched on or off after every edit by a text check that
 * accepts only four dot-separated decimal parts. Each part must be 0 to 255, the address must not
 * start with "127", and it must not be all zeros.
 */
package com.torrorio.httpcanary.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.torrorio.httpcanary.R;
import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.IntParser;

public final class AddDNSServerActivity extends BaseActivity {

    public static final String EXTRA_DNS = "dns";

    private EditText dnsInput;
    private MenuItem saveMenuItem;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dns_server);

        dnsInput = findViewById(R.id.et_dns);
        dnsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public final void afterTextChanged(Editable s) {
                // Edits made before the options menu exists are ignored. The item is created
                // disabled, so it stays off until the next edit.
                if (saveMenuItem == null) return;
                String dns = s.toString();
                // Only a dotted IPv4 address, not loopback and not 0.0.0.0, can be saved
                boolean enabled = true;
                // Leading and trailing dots are rejected up front because split drops trailing
                // empty strings. For example, "1.2.3.4." would otherwise split into four valid
                // parts.
                if (dns.isEmpty() ||
                        dns.startsWith(".") ||
                        dns.endsWith(".") ||
                        dns.startsWith("127")) {
                    enabled = false;
                } else {
                    String[] nodes = s.toString().split("\\.");
                    if (nodes.length != 4) {
                        enabled = false;
                    } else {
                        int zero = 0;
                        for (String node : nodes) {
                            if (TextUtils.isDigitsOnly(node)) {
                                // A part that cannot be parsed falls back to -1, which the range
                                // check treats like any other out-of-range value.
                                int n = IntParser.parseOrDefault(node, -1);
                                if (n < 0 || n > 255) {
                                    enabled = false;
                                    break;
                                }
                                if (n == 0) zero++;
                            } else {
                                enabled = false;
                                break;
                            }
                        }
                        if (enabled && zero == 4) enabled = false;
                    }
                }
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
        // The selected item is compared by identity with the stored save item. The result carries
        // the raw field text, which was already validated when the item was enabled.
        if (item == saveMenuItem) {
            Intent data = new Intent();
            data.putExtra(EXTRA_DNS, dnsInput.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
