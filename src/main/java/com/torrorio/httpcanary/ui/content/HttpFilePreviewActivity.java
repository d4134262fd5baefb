/*
 * Opens a raw HTTP message file by URI and shows it on the same content page used by
 * `HttpContentActivity`. A worker thread reads the start of the file, finds where the headers end,
 * splits the header lines and builds the fragment arguments: start line, parsed headers, content
 * info and body offset. The UI thread then puts a `ContentDetailFragment` into the frame. If
 * parsing fails, an error dialog is shown instead and closing it finishes the activity.
 */
package com.torrorio.httpcanary.ui.content;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.github.megatronking.netbare.http.packet.HttpHeader;
import com.github.megatronking.netbare.ufc76_2;
import com.torrorio.ufc70.util.ActivityUtils;
import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.args.Analytics;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.model.ContentInfo;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HttpFilePreviewActivity extends ContentFileActivity {

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_http_file_preview;
    }

    @Override
    protected final void loadContent(Uri uri) {
        // Reading and parsing touch the content resolver and file data, so they run on a new
        // thread; results return through `runOnUiThread`.
        AsyncJobs.newThread(() -> parseContent(uri));
    }

    private void parseContent(Uri uri) {
        InputStream is = null;
        try {
            int headTail;
            String[] headers;
            try {
                is = getContentResolver().openInputStream(uri);
                if (is == null) {
                    throw new IOException("Parse http content failed: stream is null!");
                }

                // Only one `read` of at most 16384 bytes (32 × 512) is done, so the headers must
                // end within the bytes returned by that single call.
                byte[] buffer = new byte[32 * 0x200];
                int count = is.read(buffer);
                if (count <= 0) {
                    throw new IOException("Parse http content failed: content is empty!");
                }

                // ISO-8859-1 maps each byte to one char, so the index found in the string equals
                // the byte offset in the buffer. The search runs over the whole buffer, including
                // any unfilled zero bytes after `count`.
                headTail = new String(buffer, StandardCharsets.ISO_8859_1).indexOf(new String(ufc76_2.ﱱ, StandardCharsets.ISO_8859_1));
                // An index of 0 also fails, since it would leave no header text before the marker.
                if (headTail <= 0) {
                    throw new IOException("Parse http content failed: not found headers tail!");
                }

                // This decode uses the platform default charset, unlike the ISO-8859-1 decode used
                // for the search.
                String headersString = new String(buffer, 0, headTail);
                headers = headersString.split("\\r\\n");
                if (headers.length <= 0) {
                    throw new IOException("Parse http content failed: no header!");
                }
            } finally {
                IoUtils.closeQuietly(is);
            }

            // The first line is passed separately as the header line below, and the parser is
            // given index 1 as its start.
            List<HttpHeader> httpHeader = HttpHeader.parse(headers, 1);
            List<HttpCaptureRecord.Entry> httpHeaders = HttpCaptureRecord.Entry.convert(httpHeader);
            Bundle args = new Bundle();
            args.putParcelable(HttpContentActivity.EXTRA_CONTENT_URI, uri);
            args.putString(HttpContentActivity.EXTRA_HEADER_LINE, headers[0]);
            args.putParcelableArrayList(HttpContentActivity.EXTRA_HEADERS, (ArrayList<? extends Parcelable>) httpHeaders);
            args.putParcelable(HttpContentActivity.EXTRA_CONTENT_INFO, ContentInfo.parse(httpHeaders));
            // The body starts just past the marker. For example, a marker found at index 350 gives
            // an offset of 350 plus the marker's length.
            args.putInt(HttpContentActivity.EXTRA_BODY_OFFSET, headTail + ufc76_2.ﱱ.length);

            runOnUiThread(() -> showPreview(args));
        } catch (IOException | SecurityException e) {
            // The analytics event is logged only for exceptions that have a message; the error
            // dialog is shown in both cases.
            if (e.getMessage() != null) {
                Bundle extras = new Bundle();
                extras.putString("Message", e.getMessage());
                Analytics.logEvent("File_Preview_Error", extras);
            }
            runOnUiThread(this::showParseError);
        }
    }

    private void showPreview(Bundle args) {
        // Parsing may finish after the activity is gone, and then no preview is shown.
        if (ActivityUtils.isFinishing(this)) {
            return;
        }
        ContentDetailFragment fragment = new ContentDetailFragment();
        fragment.setArguments(args);
        // State loss is allowed because this can run after the activity has saved its state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commitAllowingStateLoss();

        findViewById(R.id.loading).setVisibility(View.INVISIBLE);
    }

    private void showParseError() {
        if (ActivityUtils.isFinishing(this)) {
            return;
        }
        new ListenerClearingDialogBuilder(this)
                .setMessage(R.string.content_type_error)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(this::finishOnDismiss)
                .create().show();
    }

    /**
     * Closing the error dialog in any way also closes the activity, since there is no content to
     * show.
     */
    private void finishOnDismiss(DialogInterface dialog) {
        finish();
    }
}
