/*
 * Backs the button bar shown for a hex view selection: select all, copy, save and share each work
 * on the bytes between the view's selection bounds. Save writes a .hex file named by the current
 * time under the app storage directory. Share writes to the external cache and passes a
 * FileProvider URI to a send intent. Copy, save and share each end by calling reInvoke(true) on
 * the view, whatever the outcome.
 */
package com.torrorio.httpcanary.ui.dialog;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.utils.ClipboardUtils;
import com.torrorio.httpcanary.widget.HexItemView;
import com.torrorio.ufc70.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class HexItemActions extends ButtonBarDialog {

    private final FragmentActivity activity;
    private final HexItemView view;

    public HexItemActions(FragmentActivity activity, HexItemView view) {
        super(activity);
        this.activity = activity;
        this.view = view;
    }

    /**
     * Returns the written file's path, or null if the directory cannot be created or the write
     * fails. The file is named by the current time, to the second.
     */
    private static String saveBytes(byte[] bytes, File destDir) {
        // The check short-circuits, so mkdirs runs only when the directory is missing, and a
        // failure there returns null before any file is created.
        if (!destDir.exists() && !destDir.mkdirs()) {
            return null;
        }
        // Files written within the same second get the same name.
        File file = new File(destDir, new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".hex");
        if (FileUtils.writeBytes(file.getPath(), bytes, false)) {
            return file.getPath();
        }
        return null;
    }

    @Override
    protected final void selectAll() {
        // A null or empty buffer leaves the selection unchanged; otherwise the whole buffer is
        // selected, the view is redrawn and it is scrolled back to the start.
        if (view.data != null && view.data.length != 0) {
            view.selectionStart = 0;
            view.selectionEnd = view.data.length;
            view.invalidate();
            view.setScrollOffset(0.0F);
        }
    }

    @Override
    protected final void copy() {
        // The selected bytes are decoded with the platform default charset before copying.
        ClipboardUtils.copy(new String(view.getSelectionData()));
        MessageUtils.showMessage(view, R.string.copy_success);
        view.reInvoke(true);
    }

    @Override
    protected final void save() {
        if (saveBytes(view.getSelectionData(), new File(AppConfig.STORAGE_DIR, "download")) == null) {
            MessageUtils.showMessage(view, R.string.toast_export_failed);
        } else {
            // The message shows a fixed relative folder name rather than the full path returned by
            // saveBytes.
            MessageUtils.showMessage(view, activity.getString(R.string.saved_to, "HttpCanary/download/"));
        }
        view.reInvoke(true);
    }

    @Override
    protected final void share() {
        String path = saveBytes(view.getSelectionData(), new File(activity.getExternalCacheDir(), "share"));
        if (path == null) {
            // A failed write reuses the no-share-app message.
            MessageUtils.showMessage(view, R.string.no_share_app);
        } else {
            // The authority is the package name plus ".provider", which must match the provider
            // declared for this app; the URI lets the receiving app read a file in this app's
            // cache.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Checking resolveActivity first avoids the exception startActivity throws when no
            // activity handles the intent.
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                MessageUtils.showMessage(view, R.string.no_share_app);
            } else {
                activity.startActivity(intent);
            }
        }
        view.reInvoke(true);
    }

}
