/*
 * Supplies ButtonBarDialog's four operations for the text selection of a TextItemView. selectAll
 * sets the selection to span the whole text and redraws. copy, save and share each read
 * getSelectionText, act on it and then clear the selection. Save writes to a timestamped file in
 * the download folder of the storage directory; share hands the text to an app that handles
 * ACTION_SEND.
 */
package com.torrorio.httpcanary.ui.dialog;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.torrorio.ufc70.util.FileUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.utils.ClipboardUtils;
import com.torrorio.httpcanary.widget.TextItemView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SelectionActionDialog extends ButtonBarDialog {
    /**
     * A separate reference because the superclass field is private; used for string lookup and the
     * package manager.
     */
    private final FragmentActivity fragment;
    private final TextItemView textView;

    public SelectionActionDialog(FragmentActivity fragment, TextItemView textView) {
        super(fragment);
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    protected final void selectAll() {
        final TextItemView textView = this.textView;
        final CharSequence text = textView.getText();
        // Empty or null text leaves the selection untouched. Example: for "abc" the selection
        // becomes 0 to 3.
        if (!TextUtils.isEmpty(text)) {
            textView.selectionStart = 0;
            textView.selectionEnd = text.length();
            textView.invalidate();
            textView.refreshSelection(0.0f);
        }
    }

    @Override
    protected final void copy() {
        // Copy selection to the clipboard.
        ClipboardUtils.copy(textView.getSelectionText());
        MessageUtils.showMessage(textView, R.string.copy_success);
        textView.clearSelection(true);
    }

    @Override
    protected final void save() {
        // Save selection as a file.
        final CharSequence text = textView.getSelectionText();
            final File dir = new File(AppConfig.STORAGE_DIR, "download");
            // If the folder is missing and cannot be created, nothing is written and no message is
            // shown, but the selection is still cleared.
            if (dir.exists() || dir.mkdirs()) {
                // The name is a 14-digit local timestamp with a ".text" suffix, so two saves
                // within the same second produce the same name.
                final File destFile = new File(dir, new StringBuilder().append(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())).append(".text").toString());
                // getBytes() uses the platform default charset. The message appears only when the
                // write reports success.
                if (FileUtils.writeBytes(destFile.getPath(), text.toString().getBytes(), false)) {
                    destFile.getPath();
                    MessageUtils.showMessage(textView, fragment.getString(R.string.saved_to, "HttpCanary/download/"));
                }
            }
        textView.clearSelection(true);
    }

    @Override
    protected final void share() {
        // Share selection as text.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, textView.getSelectionText());
        // Checking resolveActivity first avoids ActivityNotFoundException when no app accepts
        // plain text.
        if (fragment.getPackageManager().resolveActivity(intent, 0) != null) {
            fragment.startActivity(intent);
        } else {
            MessageUtils.showMessage(textView, R.string.no_share_app);
        }
        // The selection is cleared whether or not a share app was found.
        textView.clearSelection(true);
    }
}
