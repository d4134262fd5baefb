/*
 * Shows a file's bytes as a hex dump. setArguments records the path, and onViewCreated checks that
 * the file exists and is non-empty. A background job then reads the whole file and hands the bytes
 * back to the UI thread for ContentHexView to draw. A missing path, a missing or empty file, a
 * null read result or an IOException all leave the view without content.
 */
package com.torrorio.httpcanary.ui.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrorio.ufc70.util.FileUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.BaseFragment;
import com.torrorio.httpcanary.utils.AsyncJobs;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class HexFileFragment extends BaseFragment {

    /**
     * Bundle key under which callers pass the path; it must arrive through setArguments before the
     * view is created, because onViewCreated reads filePath only once.
     */
    public static final String KEY_FILE_PATH = "hex_file";

    private String filePath;

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hex, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (filePath == null) {
            return;
        }
        final File file = new File(filePath);
        if (!file.exists() || file.length() == 0) {
            return;
        }
        // The cast requires the root view of fragment_hex to be a ContentHexView.
        final ContentHexView contentHexView = (ContentHexView) view;
        AsyncJobs.newThread(() -> loadHexDump(contentHexView));
    }

    @Override
    public final void setArguments(final Bundle bundle) {
        super.setArguments(bundle);
        if (bundle == null) {
            return;
        }
        filePath = bundle.getString(KEY_FILE_PATH);
    }

    private void loadHexDump(final ContentHexView contentHexView) {
        try {
            final byte[] bytes = FileUtils.readBytes(filePath);
            if (bytes == null) {
                return;
            }
            // Rendering is posted back because the view may only be touched from the UI thread.
            runOnUiThread(() -> renderBytes(contentHexView, bytes));
        } catch (final IOException ignored) {
        }
    }

    private static void renderBytes(final ContentHexView contentHexView, final byte[] dumps) {
        contentHexView.showHex(ByteBuffer.wrap(dumps), dumps.length + 1);
    }
}
