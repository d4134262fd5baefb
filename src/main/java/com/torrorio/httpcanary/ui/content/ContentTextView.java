/*
 * Shows a byte buffer as text, decoding at most 32768 bytes and marking the text as truncated when
 * the buffer reaches that size. For text of 1 to 16384 characters, a single tap opens a menu to
 * save to a file, copy to the clipboard, or open FreeCopyActivity or TextDecryptActivity with the
 * text. Saving runs as a background job and reports back on the UI thread.
 */
package com.torrorio.httpcanary.ui.content;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.torrorio.ufc70.util.ActivityUtils;
import com.torrorio.ufc70.util.FileUtils;
import com.torrorio.ufc70.util.PermissionUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.ui.others.FreeCopyActivity;
import com.torrorio.httpcanary.ui.tools.TextDecryptActivity;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.utils.ClipboardUtils;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;
import com.torrorio.httpcanary.widget.UiUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class ContentTextView extends ScrollView {

    private TextView contentText;
    private TextView placeholderText;
    private TextView truncatedText;

    public ContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentText = findViewById(R.id.content_text);
        placeholderText = findViewById(R.id.content_placeholder);
        truncatedText = findViewById(R.id.content_truncated);
    }

    public final void showText(Activity activity, ByteBuffer buffer, Charset charset) {
        // With an empty or null input nothing changes, so the placeholder stays visible.
        if (activity == null || buffer == null || !buffer.hasRemaining()) {
            return;
        }
        // Only the first 32 KiB of the content is shown.
        int len = Math.min(32768, buffer.remaining());
        String text;
        if (charset == null) {
            // Decodes len bytes starting at the buffer's position without moving it; with no
            // charset given, the platform default charset is used.
            text = new String(buffer.array(), buffer.position(), len);
        } else {
            text = new String(buffer.array(), buffer.position(), len, charset);
        }
        // For example, a 40000-byte buffer shows its first 32768 bytes and the truncation notice.
        boolean truncated = buffer.remaining() >= 32768;

        contentText.setText(text);
        contentText.setVisibility(VISIBLE);
        if (truncated) {
            truncatedText.setVisibility(VISIBLE);
        }
        placeholderText.setVisibility(GONE);
        // The limit counts decoded characters, not bytes. A full 32768-byte ASCII chunk gives
        // 32768 characters and gets no menu, while multibyte text decodes to fewer characters and
        // may get one.
        if (text.length() <= 0 || text.length() > 16384) {
            return;
        }
        UiUtils.setSingleTapListener(contentText, v -> showMenu(activity, text, v));
    }

    private void showMenu(Activity activity, String text, View v) {
        // Skips the dialog if the activity is going away, since the dialog needs a live window.
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        new ListenerClearingDialogBuilder(activity)
            .setTitle(R.string.menu_title)
            .setItems(R.array.content_menu, (dialog, which) -> onMenuAction(activity, text, dialog, which))
            .show();
    }

    private void onMenuAction(Activity activity, String text, DialogInterface dialog, int which) {
        // Menu indices must match the order of R.array.content_menu. For save, a missing read
        // permission only triggers a request for both storage permissions, and nothing is saved;
        // the user must pick the item again.
        if (which == 0) {
            if (!PermissionUtils.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
            } else {
                AsyncJobs.execute(() -> saveToFile(text, activity));
            }
        } else if (which == 1) {
            boolean success = ClipboardUtils.copy(text);
            MessageUtils.showMessage(this, success ? R.string.copy_to_clipboard_success : R.string.copy_to_clipboard_failed);
        } else if (which == 2) {
            Intent intent = new Intent(activity, FreeCopyActivity.class);
            intent.putExtra("text", text);
            activity.startActivity(intent);
        } else if (which == 3) {
            Intent intent = new Intent(activity, TextDecryptActivity.class);
            intent.putExtra("text", text);
            activity.startActivity(intent);
        }
        // Reached for every index, including a save that only requested permissions.
        dialog.dismiss();
    }

    private void saveToFile(String text, Activity activity) {
        // Runs on a worker thread and writes "<millis>.txt" into a download folder under
        // AppConfig.STORAGE_DIR.
        File dir = new File(AppConfig.STORAGE_DIR, "download");
        boolean success = FileUtils.writeString(new File(dir, System.currentTimeMillis() + ".txt").getPath(), text);
        // The result goes back to the UI thread because it shows a message on this view.
        activity.runOnUiThread(() -> onSaveResult(success, activity));
    }

    private void onSaveResult(boolean success, Activity activity) {
        if (success) {
            MessageUtils.showMessage(this, activity.getString(R.string.toast_save_successful, "HttpCanary/download/"));
        } else {
            activity.runOnUiThread(this::showSaveFailed);
        }
    }

    private void showSaveFailed() {
        MessageUtils.showMessage(this, R.string.toast_export_failed);
    }

}
