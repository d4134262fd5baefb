/*
 * Collects a host and an IP address, validates them, and returns them to the caller as a result
 * intent with the host and ip extras. The activity watches both inputs itself, so the save item is
 * enabled only when both are non-empty; onCreateOptionsMenu runs the watcher once to set the
 * initial state. The host field suggests hosts from stored mappings through an adapter whose
 * filter bolds the matched part. Validation runs only on save: host format first, then IP format,
 * then whether the IP is already used by a stored mapping.
 */
package com.torrorio.httpcanary.ui.certificate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.ViewHolderAdapter;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.SSLHostMapping;
import com.torrorio.httpcanary.db.SSLHostMappingDao;
import com.torrorio.httpcanary.utils.HostUtils;
import com.torrorio.httpcanary.widget.SingleInputLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SSLHostMappingAddActivity extends BaseActivity implements TextWatcher {

    /**
     * Result extra keys under which the caller reads the validated host and IP.
     */
    public static final String EXTRA_HOST = "host";
    public static final String EXTRA_IP = "ip";

    private SingleInputLayout hostLayout;
    private SingleInputLayout ipLayout;
    private MenuItem saveItem;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_mapping_add);

        hostLayout = findViewById(R.id.host);
        ipLayout = findViewById(R.id.ip);
        hostLayout.setErrorEnabled(true);
        ipLayout.setErrorEnabled(true);

        AutoCompleteTextView hostInput = (AutoCompleteTextView) hostLayout.getInputView();
        // A threshold of 1 starts filtering after the first typed character.
        hostInput.setThreshold(1);
        hostInput.setAdapter(new HostSuggestionAdapter(this));

        hostLayout.getInputView().addTextChangedListener(this);
        ipLayout.getInputView().addTextChangedListener(this);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.confirm, menu);
        saveItem = menu.findItem(R.id.action_confirm);
        // The argument is unused, so null is passed just to sync the save item with the current
        // inputs.
        afterTextChanged(null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item == saveItem) {
            String host = hostLayout.getInput();
            String ip = ipLayout.getInput();
            // A null input cannot be validated, so saving is refused without showing an error.
            if (host == null || ip == null) {
                return false;
            }

            // Errors from a previous attempt are cleared before this attempt sets at most one new
            // error.
            hostLayout.setError(null);
            ipLayout.setError(null);
            String hostToValidate = host;
            // A wildcard prefix is stripped before validation, so "*.example.com" is checked as
            // "example.com". The dot check still uses the full host, so a single label such as
            // "localhost" is rejected.
            if (host.startsWith("*.")) {
                hostToValidate = host.substring(2);
            }
            if (!host.contains(".") || !HostUtils.isValidHost(hostToValidate)) {
                hostLayout.setError(getString(R.string.mapping_host_error));
                return false;
            }
            if (!HostUtils.isValidIp(ip)) {
                ipLayout.setError(getString(R.string.mapping_ip_error));
                return false;
            }

            // Any stored mapping with the same IP, whatever its host, blocks the save.
            List<SSLHostMapping> duplicateIps = App.getInstance().daoSession.getSSLHostMappingDao()
                    .queryBuilder().where(SSLHostMappingDao.Properties.Ip.eq(ip)).build().list();
            if (!CollectionUtils.isEmpty(duplicateIps)) {
                ipLayout.setError(getString(R.string.mapping_ip_error_duplicate));
                return false;
            }

            // Nothing is stored here; the caller receives the values through setResult.
            Intent intent = new Intent();
            intent.putExtra(EXTRA_HOST, host);
            intent.putExtra(EXTRA_IP, ip);
            setResult(RESULT_OK, intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Ignore
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Ignore
    }

    @Override public void afterTextChanged(Editable s) {
        String host = hostLayout.getInput();
        String ip = ipLayout.getInput();
        if (saveItem != null) {
            // saveItem is null until the menu is created; onCreateOptionsMenu then runs this.
            saveItem.setEnabled(!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip));
        }
    }

    private static final class HostSuggestionAdapter extends ViewHolderAdapter implements Filterable {

        /**
         * Hosts shared by several mappings appear once, since this is a set. It is filled only at
         * construction, so mappings added later are not suggested.
         */
        private final Set<String> hosts = new HashSet<>();

        private HostSuggestionAdapter(Context context) {
            super(context);

            List<SSLHostMapping> mappings = App.getInstance().daoSession.getSSLHostMappingDao()
                    .queryBuilder().build().list();
            if (mappings != null) {
                for (SSLHostMapping mapping : mappings) {
                    hosts.add(mapping.getHost());
                }
            }
        }

        @Override protected final int getLayoutResId(int type) {
            return android.R.layout.simple_list_item_1;
        }

        @Override protected final void bindView(View root, Object datum, int type) {
            CharSequence host = (CharSequence) datum;
            ((TextView) root).setText(host);
        }

        @Override public final Filter getFilter() {
            return new Filter() {

                @Override protected final FilterResults performFiltering(CharSequence constraint) {
                    // An empty constraint yields null results, which publishResults passes on to
                    // replaceAll as null.
                    if (TextUtils.isEmpty(constraint)) {
                        return null;
                    }

                    FilterResults results = new FilterResults();
                    List<CharSequence> filtered = new ArrayList<>();
                    String rawRequest = constraint.toString();
                    // Results follow the set's iteration order, not relevance.
                    for (String host : hosts) {
                        // Matching is a case-sensitive substring test, and only the first
                        // occurrence is bolded. For "api.example.com" and input "exam", indexOf
                        // gives 4 and endIndex 8, so characters 4 to 7 are bold.
                        if (host.contains(rawRequest)) {
                            int startIndex = host.indexOf(rawRequest);
                            int endIndex = startIndex + rawRequest.length();
                            SpannableStringBuilder coloredHost = new SpannableStringBuilder(host);
                            coloredHost.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            filtered.add(coloredHost);
                        }
                    }

                    // Do not show on the suggestion list if the list has only item equal to the input
                    if (filtered.size() == 1 && filtered.get(0).toString().equals(rawRequest)) {
                        filtered.clear();
                    }

                    // The Filter framework runs performFiltering off the UI thread; the adapter
                    // data changes only in publishResults.
                    results.values = filtered;
                    results.count = filtered.size();
                    return results;
                }

                @Override protected final void publishResults(CharSequence constraint, FilterResults results) {
                    //noinspection unchecked
                    replaceAll(results == null ? null : (List<CharSequence>) results.values);
                    // replaceAll swaps the adapter contents, and this call redraws the dropdown
                    // with them.
                    notifyDataSetChanged();
                }
            };
        }
    }
}
