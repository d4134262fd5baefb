/*
 * Splits a URI from the intent into a base URL with the query removed, one row per query parameter
 * value, and the fragment when there is one. onCreate finishes unless the URI has at least one
 * query parameter. A tap opens a copy dialog or a MessageMenu, and a long press copies at once.
 * Every result message is anchored to urlView. The options menu copies or shares the full URI.
 */
package com.torrorio.httpcanary.ui.preview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.ui.dialog.MessageMenu;
import com.torrorio.httpcanary.utils.ClipboardUtils;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;
import com.torrorio.httpcanary.widget.SimulateListView;
import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.ViewHolderAdapter;

import java.util.ArrayList;
import java.util.List;

public class PreviewURLActivity extends BaseActivity {

    public static final String EXTRA_URI = "uri";

    private Uri uri;
    private TextView urlView;

    /**
     * The positive button copies the content; cancel only closes the dialog.
     */
    private void showCopyDialog(Activity activity, final String content) {
        ListenerClearingDialogBuilder builder = new ListenerClearingDialogBuilder(activity);
        builder.setMessage(content)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.copy, (dialog, which) -> onCopyConfirm(content, dialog, which))
                .show();
    }

    /**
     * urlView is set in onCreate before any handler can fire, so the message always has an anchor.
     */
    private void showCopyToast(String content) {
        int result = ClipboardUtils.copy(content) ? R.string.notification_copied : R.string.copy_failed;
        MessageUtils.showMessage(urlView, result);
    }

    private void onCopyConfirm(String content, DialogInterface dialog, int which) {
        showCopyToast(content);
    }

    /**
     * Bound to the fragment text, not the URL header; it behaves the same as onFragmentClick.
     */
    private void onUrlClick(String url, View view) {
        showCopyDialog(this, url);
    }

    private boolean onUrlLongClick(String url, View view) {
        showCopyToast(url);
        return true;
    }

    /**
     * Bound to the URL header text.
     */
    private void onFragmentClick(String url, View view) {
        showCopyDialog(this, url);
    }

    private boolean onFragmentLongClick(String url, View view) {
        showCopyToast(url);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_url);
        uri = getIntent().getParcelableExtra(EXTRA_URI);
        // Without query parameters there is nothing to break down, so the activity closes.
        if (uri == null || CollectionUtils.isEmpty(uri.getQueryParameterNames())) {
            finish();
            return;
        }
        String url = uri.buildUpon().clearQuery().build().toString();

        // Load URL header
        urlView = findViewById(R.id.url_textView);
        urlView.setText(url);
        urlView.setOnLongClickListener(v -> onFragmentLongClick(url, v));
        urlView.setOnClickListener(v -> onFragmentClick(url, v));

        List<Pair<String, String>> parameters = new ArrayList<>();
        // Each value of a repeated name gets its own row: "?a=1&a=2" gives ("a","1") and
        // ("a","2"). A name with an empty value list still gets one row with a null value.
        for (String name : uri.getQueryParameterNames()) {
            List<String> values = uri.getQueryParameters(name);
            if (CollectionUtils.isEmpty(values)) {
                parameters.add(new Pair<>(name, null));
            } else {
                for (String value : values) {
                    parameters.add(new Pair<>(name, value));
                }
            }
        }
        SimulateListView listView = findViewById(R.id.listViewQuery);
        listView.setAdapter(new ViewHolderAdapter<Pair<String, String>>(this, parameters) {
            @Override
            protected int getLayoutResId(int position) {
                return R.layout.list_param_item;
            }

            @Override
            protected void bindView(View view, Pair<String, String> item, int position) {
                TextView nameView = view.findViewById(R.id.param_name_textView);
                TextView valueView = view.findViewById(R.id.param_value_textView);
                nameView.setText(item.first);
                valueView.setText(item.second);
                // Listeners are set again on every bind because rows are reused; this way they
                // capture the current item, not an earlier one.
                view.setOnClickListener(v -> onParamClick(item, v));
                view.setOnLongClickListener(v -> onParamLongClick(item, v));
            }

            private void onParamClick(Pair<String, String> pair, View v) {
                MessageMenu menu = new MessageMenu(PreviewURLActivity.this,
                        pair.first, pair.second, getString(R.string.key_value_separator));
                menu.menu.show();
            }

            private boolean onParamLongClick(Pair<String, String> pair, View v) {
                // Copies name and value joined by key_value_separator, for example "a", the
                // separator, then "1".
                showCopyToast(pair.first + getString(R.string.key_value_separator) + pair.second);
                return true;
            }
        });

        // The fragment section stays hidden unless the fragment is non-empty.
        String fragment = uri.getFragment();
        if (!TextUtils.isEmpty(fragment)) {
            View v = findViewById(R.id.fragment_title_view);
            v.setVisibility(View.VISIBLE);
            TextView textView = findViewById(R.id.fragment_textView);
            textView.setText(uri.getFragment());
            textView.setOnLongClickListener(v1 -> onUrlLongClick(fragment, v1));
            textView.setOnClickListener(v1 -> onUrlClick(fragment, v1));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_url, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_copy) {
            showCopyToast(uri.toString());
        } else if (item.getItemId() == R.id.action_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, uri.toString());
            // Checking for a handler first avoids ActivityNotFoundException when no app accepts
            // plain-text shares.
            if (getPackageManager().resolveActivity(intent, 0) != null) {
                startActivity(intent);
            } else {
                MessageUtils.showMessage(urlView, R.string.share_not_supported);
            }
        }
        // Both actions also fall through to the superclass handling.
        return super.onOptionsItemSelected(item);
    }
}
