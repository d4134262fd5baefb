/*
 * Shows the start of a text file in a ContentTextView. The file path arrives in the fragment
 * arguments and is stored in onCreate, which the fragment lifecycle runs before onViewCreated
 * reads it. Once the view exists, a background job reads up to the first 32 KB, and the bytes are
 * handed to the view on the UI thread.
 */
package com.torrorio.httpcanary.ui.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.BaseFragment;
import com.torrorio.httpcanary.utils.AsyncJobs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class TextFilePreviewFragment extends BaseFragment {

    public static final String KEY_PATH = "text_file";

    private String path;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gadget_content_text_viewer_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // path comes from the arguments under KEY_PATH; without it, or for a missing or empty
        // file, the view stays empty.
        if (path == null) return;
        File file = new File(path);
        if (!file.exists() || file.length() == 0) return;

        // The inflated layout's root view is itself the ContentTextView.
        final ContentTextView textView = (ContentTextView) view;
        AsyncJobs.execute(() -> {
            FileInputStream input = null;
            try {
                // The buffer holds at most 32768 bytes: a 100 KB file is cut to its first 32 KB,
                // while a 500-byte file gets a 500-byte buffer. A single read call fills it, and
                // size records how many bytes that call returned.
                byte[] buffer = new byte[(int) Math.min(32 * 1024, file.length())];
                input = new FileInputStream(file);
                int size = input.read(buffer, 0, buffer.length);
                runOnUiThread(() -> showBytes(textView, buffer, size));
            } catch (IOException ignore) {
            } finally {
                IoUtils.closeQuietly(input);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) return;
        path = getArguments().getString(KEY_PATH);
    }

    private void showBytes(ContentTextView view, byte[] buffer, int size) {
        // Only the first size bytes are wrapped, so unfilled buffer space is not shown.
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, 0, size);
        view.showText(getActivity(), byteBuffer, null);
    }
}
