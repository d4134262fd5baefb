/*
 * Previews a captured body by copying it to a cache file and then showing a view chosen by its
 * MIME type. preview() checks that the type supports preview and opens the content URI. A
 * background job then copies the stream through BodyInputStream into a file named by the current
 * millisecond under the external cache "preview" directory. Once the copy is done it posts to the
 * UI thread, where addPreviewView asks PreviewViewFactory for a matching view. onFinishInflate
 * must run before preview(), because it sets the two status text views and the factory.
 */
package com.torrorio.httpcanary.ui.content;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.io.BodyInputStream;
import com.torrorio.httpcanary.model.ContentInfo;
import com.torrorio.httpcanary.model.MediaType;
import com.torrorio.httpcanary.model.MimeType;
import com.torrorio.httpcanary.utils.AsyncJobs;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ContentPreviewView extends FrameLayout {

    private TextView fallbackText;
    private TextView failedText;
    private PreviewViewFactory previewer;
    /**
     * Checked before the cache copy and again before a view is added; while true, both steps
     * return without touching the UI.
     */
    boolean disposed;


    public ContentPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        fallbackText = findViewById(R.id.content_fallback_text);
        failedText = findViewById(R.id.content_failed_text);

        // The factory is built only after inflation because it is given this view and its context.
        previewer = new PreviewViewFactory(getContext(), this);
    }

    public final void preview(Uri uri, ContentInfo info, int algorithm) {
        // A missing or unpreviewable type shows the failed text without opening the stream at all.
        if (info == null || info.type == null || !info.type.mimeType().isSupportPreview()) {
            showFallback();
            return;
        }
        InputStream is;
        try {
            is = getContext().getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            // A URI that cannot be opened, or opens to null below, shows fallbackText directly on
            // the calling thread.
            showError();
            return;
        }
        if (is == null) {
            showError();
            return;
        }
        // Copying runs off the UI thread, and the opened stream is handed to that job from here.
        AsyncJobs.execute(() -> cacheStreamAndPreview(is, info, algorithm));
    }

    private void showError() {
        fallbackText.setVisibility(VISIBLE);
    }

    /**
     * Runs on the UI thread via post(). Any MIME type not listed, or a null type, leaves view null
     * and falls back to the failed text.
     */
    private void addPreviewView(Uri fileUri, MediaType type) {
        if (disposed) {
            return;
        }
        PreviewViewFactory factory = previewer;
        View view = null;
        if (type != null) {
            MimeType mimeType = type.mimeType();
            if (mimeType != null) {
                switch (mimeType) {
                    case AAC:
                    case MP3:
                    case MP4A:
                    case MPEG_AUDIO:
                    case X_AAC:
                    case OGA:
                    case OPUS:
                    case WAV:
                    case WAVE:
                    case X_WAV:
                    case M3U8:
                    case WEBM_AUDIO:
                        view = factory.createAudioView(fileUri, mimeType);
                        break;
                    case AVI:
                    case WMV:
                    case MP4:
                    case MKV:
                    case RMVB:
                    case MOV:
                    case FLV:
                    case MPEG_VIDEO:
                    case WEBM_VIDEO:
                        view = factory.createVideoView(fileUri, mimeType);
                        break;
                    case GIF:
                    case PNG:
                    case JPEG:
                    case JPG:
                    case WEBP:
                    case BMP:
                        // Images are not built by the factory. An inflated ImageView is loaded
                        // from the cache file by Glide, and the factory's ImageLoadListener gets
                        // the view, URI and MIME type.
                        ImageView imageView = (ImageView) factory.inflateLayout(R.layout.view_preview_view_image);
                        Glide.with(factory.context).load(fileUri).listener(new PreviewViewFactory.ImageLoadListener(factory, imageView, fileUri, mimeType)).into(imageView);
                        view = imageView;
                        break;
                    case JSON:
                    case JSON2:
                    case TEXT:
                        view = factory.createJsonView(fileUri, type);
                        break;
                    case GZIP:
                        // GZIP bodies go to the plain text view, while JSON and TEXT go to the
                        // JSON view.
                        view = factory.createTextView(fileUri, type);
                        break;
                    case FORM:
                        view = factory.createQueryView(fileUri, type);
                        break;
                }
            }
        }
        if (view == null) {
            showFallback();
            return;
        }
        addView(view);
    }

    /**
     * Runs on a worker thread, so any UI change must be posted.
     */
    private void cacheStreamAndPreview(InputStream is, ContentInfo info, int algorithm) {
        if (disposed) {
            return;
        }
        BodyInputStream src = null;
        FileOutputStream dst = null;
        try {
            File cacheDir = new File(getContext().getExternalCacheDir(), "preview");
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdirs()) {
                    // The directory is created on first use; failing to create it is reported
                    // through the same IOException path as a failed copy.
                    throw new IOException("Can not create preview dir.");
                }
            }
            File cacheFile = new File(cacheDir, String.valueOf(System.currentTimeMillis()));
            // The file receives what BodyInputStream yields for this info and algorithm, not the
            // raw bytes from the URI.
            src = new BodyInputStream(is, info, algorithm);
            dst = new FileOutputStream(cacheFile);
            IoUtils.copy(src, dst);

            final Uri uri = Uri.fromFile(cacheFile);
            final MediaType type = info.type;
            // The cache file's URI is passed to the UI thread, where the view reads from the file
            // rather than from the original stream.
            post(() -> addPreviewView(uri, type));
        } catch (IOException e) {
            // Only IOException is caught here; it shows the failed text.
            showFallback();
        } finally {
            // Both streams are closed whether the copy finished or failed partway.
            IoUtils.closeQuietly((Closeable) src);
            IoUtils.closeQuietly(dst);
        }
    }

    private void showFallback() {
        // Posted so it can be called from the worker thread as well as the UI thread.
        post(this::showEmpty);
    }

    private void showEmpty() {
        failedText.setVisibility(VISIBLE);
    }

}
