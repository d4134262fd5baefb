/*
 * Shows a JSON file, whose file-path URI comes from the launching intent, as an expandable tree,
 * and lets the user copy entries or export the file. onCreate checks the URI and starts loadJson
 * on a worker thread. loadJson parses the whole file with Gson and then goes back to the UI
 * thread. On success showJson installs a JsonAdapter; on failure a non-cancelable dialog closes
 * the activity. Row taps come back through showKeyValue, the options menu expands or collapses
 * every node, and export copies the file off the UI thread.
 */
package com.torrorio.httpcanary.ui.preview;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.BaseActivity;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.ui.dialog.MessageMenu;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.utils.ClipboardUtils;
import com.torrorio.httpcanary.utils.Logger;
import com.torrorio.httpcanary.widget.JsonAdapter;
import com.torrorio.httpcanary.widget.JsonRecyclerView;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;
import com.torrorio.ufc70.util.FileUtils;
import com.torrorio.ufc70.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PreviewJsonActivity extends BaseActivity {

    /**
     * Required: onCreate finishes when this extra is missing, and only the URI's path is read to
     * open the file.
     */
    public static final String EXTRA_URI = "uri";
    /**
     * Optional; the platform default charset is used when absent.
     */
    public static final String EXTRA_CHARSET = "charset";

    /**
     * Set once in onCreate before any worker thread starts; loadJson and export only read it.
     */
    private Uri uri;
    private JsonRecyclerView recyclerView;


    /**
     * Button callback for the parse-error dialog; finishing leaves the preview, since there is no
     * tree to show.
     */
    private void dismissAndFinish(DialogInterface di, int which) {
        di.dismiss();
        finish();
    }

    /**
     * Runs on a worker thread started by export. Both outcomes post back to the UI thread because
     * they show UI, and the early return keeps a failed copy from also reporting success.
     */
    private void copyFile(File src, File dst) {
        try {
            FileUtils.copy(src, dst);
        } catch (IOException e) {
            runOnUiThread(this::showExportFailed);
            return;
        }
        runOnUiThread(this::exportToDefaultDir);
    }

    /**
     * Runs on a worker thread. With no charset extra, FileReader decodes with the platform
     * default; otherwise the named charset is used. An unknown charset name throws
     * UnsupportedEncodingException, which is an IOException, so it ends in the error dialog like
     * an unreadable file or malformed JSON.
     */
    private void loadJson() {
        JsonElement rootNode = null;
        Exception error = null;
        new JsonParser();
        FileInputStream streamJson = null;
        InputStreamReader readerJson = null;
        String charset = getIntent().getStringExtra(EXTRA_CHARSET);
        try {
            if (charset == null) {
                readerJson = new FileReader(new File(uri.getPath()));
            } else {
                streamJson = new FileInputStream(uri.getPath());
                readerJson = new InputStreamReader(streamJson, charset);
            }
            rootNode = JsonParser.parseReader(readerJson);
        } catch (IOException | JsonSyntaxException e) {
            error = e;
        } finally {
            // Runs on every path; in the FileReader branch streamJson stays null and only the
            // reader is open.
            IoUtils.closeQuietly(streamJson);
            IoUtils.closeQuietly(readerJson);
        }
        
        if (error != null) {
            Logger.error(error);
            String errorMessage = error.getMessage();
            ListenerClearingDialogBuilder builder = new ListenerClearingDialogBuilder(this)
                    .setMessage(getString(R.string.preview_json_error, errorMessage))
                    .setNegativeButton(R.string.ok, this::dismissAndFinish)
                    .setCancelable(false);
            // The dialog is built on the worker thread but must be shown on the UI thread.
            runOnUiThread(builder::show);
            return;
        }
        if (rootNode == null) {
            return;
        }
        // rootNode is reassigned above, so the lambda needs an effectively final copy.
        final JsonElement finalNode = rootNode;
        runOnUiThread(() -> showJson(finalNode));
    }

    private void showJson(JsonElement rootNode) {
        JsonRecyclerView widget = recyclerView;
        Context context = widget.getContext();
        JsonAdapter adapter = new JsonAdapter(context, rootNode);
        // The adapter forwards row clicks to the widget's listener, which onCreate already pointed
        // at showKeyValue before loading began.
        adapter.jsonItemListener = widget.itemClickListener;
        widget.setAdapter(adapter);
    }

    /**
     * Splits the clicked entry at the first " : ". For "id : 42", index is 2, key "id" and value
     * "42", which opens a MessageMenu. For " : 5", key is empty, so a plain copy dialog shows the
     * whole entry. For "a : ", index 1 equals 4 - 3, so nothing happens. Entries without the
     * separator are ignored.
     */
    private void showKeyValue(String entry) {
        if (TextUtils.isEmpty(entry)) {
            return;
        }
        String keyValueSeparator = " : ";
        int index = entry.indexOf(keyValueSeparator);
        boolean isKeyValue = index >= 0 && index != entry.length() - keyValueSeparator.length();
        if (!isKeyValue) {
            return;
        }
        String key = entry.substring(0, index);
        String value = entry.substring(index + keyValueSeparator.length());
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            new ListenerClearingDialogBuilder(this).setMessage(entry)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.copy, (dialog, which) -> showCopyToast(entry, dialog, which))
                    .show();
        } else {
            MessageMenu menu = new MessageMenu(this, key, value, keyValueSeparator);
            menu.menu.show();
        }
    }

    private void showCopyToast(String content, DialogInterface dialog, int which) {
        int result = ClipboardUtils.copy(content) ? R.string.notification_copied : R.string.copy_failed;
        MessageUtils.showMessage(recyclerView, result);
    }

    /**
     * Only the relative folder shown to the user; the real destination is built in export.
     */
    private void exportToDefaultDir() {
        showSavedDir("HttpCanary/json/");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_json);
        // A missing URI ends the activity. A URI with no path keeps it open with an empty list.
        Uri uri = getIntent().getParcelableExtra(EXTRA_URI);
        if (uri == null) {
            finish();
            return;
        }
        this.uri = uri;
        recyclerView = findViewById(R.id.listView);
        recyclerView.setOnJsonItemClickListener(this::showKeyValue);
        if (this.uri.getPath() == null) {
            return;
        }
        AsyncJobs.newThread(this::loadJson);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_json, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the item is checked, every node is expanded; otherwise every node is collapsed. The
        // check is then flipped, so the next tap does the opposite. rebuildRows must follow
        // setExpandedRecursive, so the row list matches the new state before the notify. While
        // loading there is no adapter yet, so only the item state flips.
        if (item.getItemId() == R.id.action_expand) {
            if (item.isChecked()) {
                if (recyclerView.getAdapter() != null) {
                    JsonAdapter adapter = (JsonAdapter) recyclerView.getAdapter();
                    if (adapter.rootNode != null) {
                        adapter.setExpandedRecursive(adapter.rootNode, true);
                        adapter.rows = adapter.rebuildRows();
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                if (recyclerView.getAdapter() != null) {
                    JsonAdapter adapter = (JsonAdapter) recyclerView.getAdapter();
                    if (adapter.rootNode != null) {
                        adapter.setExpandedRecursive(adapter.rootNode, false);
                        adapter.rows = adapter.rebuildRows();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            item.setChecked(!item.isChecked());
            item.setTitle(item.isChecked() ? R.string.action_expand : R.string.action_collapse);
            item.setIcon(item.isChecked() ? R.drawable.ic_expand_less_white_24dp : R.drawable.ic_expand_more_white_24dp);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void export() {
        // Only file-scheme URIs can be exported; any other scheme is ignored with no message.
        if (!"file".equals(this.uri.getScheme())) {
            return;
        }
        String path = this.uri.getPath();
        if (path == null) {
            return;
        }
        File src = new File(path);
        // The millisecond timestamp gives each export its own file name under the json folder of
        // STORAGE_DIR.
        File dst = new File(AppConfig.STORAGE_DIR, "json/" + System.currentTimeMillis() + ".json");
        AsyncJobs.newThread(() -> copyFile(src, dst));
    }
}
