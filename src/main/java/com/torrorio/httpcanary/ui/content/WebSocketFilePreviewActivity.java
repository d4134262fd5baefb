/*
 * Shows WebSocket frames read from a file given as a content URI, once ContentFileActivity has
 * handled the storage permission and called loadContent. loadContent opens the URI through the
 * ContentResolver and starts a WebSocketReader that fills MessageListAdapter. If the file cannot
 * be opened, a dialog is shown instead, and closing it finishes the screen. Taps open binary
 * frames in PreviewBinaryActivity and long presses copy text frames. No scroll listener is set, so
 * the list stays in always-scroll mode.
 */
package com.torrorio.httpcanary.ui.content;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrorio.ufc70.util.ActivityUtils;
import com.torrorio.ufc70.util.FileUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.websocket.WebSocketReader;
import com.torrorio.httpcanary.ui.capture.MessageListAdapter;
import com.torrorio.httpcanary.ui.preview.PreviewBinaryActivity;
import com.torrorio.httpcanary.utils.ClipboardUtils;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class WebSocketFilePreviewActivity extends ContentFileActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private WebSocketReader frameReader;
    private MessageListAdapter adapter;
    private ListView listView;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // frameReader stays null when loadContent never opened a stream, as after a denied
        // permission or a missing file, hence the check.
        if (frameReader != null) {
            frameReader.stop();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final MessageListAdapter.MessageItem item = (MessageListAdapter.MessageItem) adapter.getItem(position);
        if (item instanceof MessageListAdapter.BinaryItem) {
            final Intent intent = new Intent(this, PreviewBinaryActivity.class);
            final File binaryDir = new File(getExternalCacheDir(), "binary");
            final File tempFile = new File(binaryDir, String.valueOf(System.currentTimeMillis()));
            // The frame is staged as a file named by the current time in milliseconds under the
            // external cache "binary" directory and handed over by path.
            FileUtils.writeBytes(tempFile.getPath(), ((MessageListAdapter.BinaryItem) item).data, false);
            intent.putExtra("binary_file", tempFile.getPath());
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final MessageListAdapter.MessageItem item = (MessageListAdapter.MessageItem) adapter.getItem(position);
        if (item instanceof MessageListAdapter.TextItem) {
            final boolean succ = ClipboardUtils.copy(((MessageListAdapter.TextItem) item).text);
            MessageUtils.showMessage(listView, succ ? R.string.clipboard_succ : R.string.clipboard_fail);
        }
        // Consuming every long press keeps onItemClick from firing after it.
        return true;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_websocket_preview;
    }

    @Override
    protected final void loadContent(final Uri fileUri) {
        InputStream inputStream;
        try {
            inputStream = getContentResolver().openInputStream(fileUri);
        } catch (final FileNotFoundException e) {
            // The dialog is built only when ActivityUtils.isFinishing reports false; either way
            // the method returns without loading.
            if (!ActivityUtils.isFinishing(this)) {
                new ListenerClearingDialogBuilder(this).setMessage(R.string.file_not_found)
                        .setPositiveButton(R.string.dialog_btn_ok, null)
                        .setOnDismissListener(this::finishOnDismiss)
                        .create().show();
            }
            return;
        }

        adapter = new MessageListAdapter(this);
        listView = findViewById(R.id.preview_list);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);

        frameReader = new WebSocketReader(inputStream, adapter);
        frameReader.start();
    }

    private void finishOnDismiss(final DialogInterface dialog) {
        finish();
    }
}
