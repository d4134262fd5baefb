/*
 * Grid action that shares one or more files, given by path, as content URIs from a FileProvider
 * whose authority is the package name plus ".provider". A single path is sent as ACTION_SEND with
 * a wildcard type and started directly. Several paths are sent as ACTION_SEND_MULTIPLE typed
 * text/plain through a chooser.
 */
package com.torrorio.httpcanary.ui.dialog.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;

import java.io.File;
import java.util.ArrayList;

public final class ShareFilesAction extends MessageAction {
    private final String[] paths;

    public ShareFilesAction(final Activity activity, final int resId, final String[] paths) {
        super(activity, resId);
        this.paths = paths;
    }

    private void shareMultiple(String[] paths) {
        final ArrayList<Uri> shareUris = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths, which would stop the whole share.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            shareUris.add(uri);
        }
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
        shareIntent.setType("text/plain");
        // The raw intent is resolved rather than the chooser, since a chooser intent would resolve
        // even when no app can receive the files.
        if (activity.getPackageManager().resolveActivity(shareIntent, 0) != null) {
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_via)));
        } else {
            MessageUtils.showMessage(getContentView(), R.string.no_share_app);
        }
    }

    @Override
    public final void onClick(View v) {
        super.onClick(v);
        // Example: one path takes the single-file branch and three take shareMultiple, while an
        // empty array only dismisses the dialog.
        if (paths.length == 1) {
            final File file = new File(paths[0]);
            final Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
                activity.startActivity(intent);
            } else {
                MessageUtils.showMessage(getContentView(), R.string.no_share_app);
            }
        } else if (paths.length > 1) {
            shareMultiple(paths);
        }
    }
}
