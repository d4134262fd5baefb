/*
 * Builds inline preview views for a captured body stored as a file: pretty-printed JSON,
 * URL-encoded form fields, a plain or gzip-decoded text excerpt, a video frame thumbnail and an
 * audio tap target. Each create method inflates a layout against the shared container, fills it
 * from the file at the Uri's path, and wires a tap to a start method. That start method opens the
 * matching full-screen preview activity, passing the Uri and type as intent extras. The JSON,
 * query and text creators return null when the body can't be previewed.
 */
package com.torrorio.httpcanary.ui.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.FileUtils;
import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.model.MediaType;
import com.torrorio.httpcanary.model.MimeType;
import com.torrorio.httpcanary.ui.preview.PreviewAudioActivity;
import com.torrorio.httpcanary.ui.preview.PreviewFormActivity;
import com.torrorio.httpcanary.ui.preview.PreviewImageActivity;
import com.torrorio.httpcanary.ui.preview.PreviewJsonActivity;
import com.torrorio.httpcanary.ui.preview.PreviewVideoActivity;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.widget.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

final class PreviewViewFactory {

    private ViewGroup container;
    /**
     * Package-private so ImageLoadListener can launch activities with the same context.
     */
    Context context;

    PreviewViewFactory(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    /**
     * The charset is sent by name, and only when the media type declared one, so the full view can
     * decode the file as the inline one did.
     */
    private void startJsonPreview(Uri data, Charset charset, View view) {
        Intent intent = new Intent(context, PreviewJsonActivity.class);
        intent.putExtra("uri", data);
        if (charset != null) {
            intent.putExtra("charset", charset.name());
        }
        intent.putExtra("uri", data);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void startAudioPreview(Uri data, MimeType mimeType, View view) {
        Intent intent = new Intent(context, PreviewAudioActivity.class);
        intent.putExtra("uri", data);
        intent.putExtra("mime-type", mimeType.toString());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void startFormPreview(Uri data, View v) {
        Intent intent = new Intent(context, PreviewFormActivity.class);
        intent.putExtra("uri", data);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Sends the thumbnail's current size along with the Uri and MIME type; getWidth and getHeight
     * are 0 if the thumbnail has not been laid out yet.
     */
    private void startVideoPreview(Uri data, ImageView imageView, MimeType mimeType, View v) {
        Intent intent = new Intent(context, PreviewVideoActivity.class);
        intent.putExtra("uri", data);
        intent.putExtra("width", imageView.getWidth());
        intent.putExtra("height", imageView.getHeight());
        intent.putExtra("mime-type", mimeType.toString());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * With attachToRoot false the container only supplies layout params, and the caller is left to
     * add the returned view.
     */
    final View inflateLayout(int layoutRes) {
        return LayoutInflater.from(context).inflate(layoutRes, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    final View createJsonView(Uri data, MediaType mediaType) {
        String jsonText;
        InputStreamReader isReader = null;
        FileInputStream fis = null;
        // May be null when the media type declares no charset.
        final Charset charset = mediaType.charset();
        try {
            String filePath = data.getPath();
            if (filePath == null) return null;
            fis = new FileInputStream(filePath);
            // Without a declared charset the reader falls back to the platform default charset.
            if (charset == null) {
                isReader = new InputStreamReader(fis);
            } else {
                isReader = new InputStreamReader(fis, charset.name());
            }
            // getAsJsonObject throws for a top-level array or primitive, so a body like [1,2]
            // lands in the catch and gives no preview, as do unreadable files and malformed JSON.
            JsonObject jsonElement = JsonParser.parseReader(isReader).getAsJsonObject();
            GsonBuilder builder = new GsonBuilder();
            builder.setPrettyPrinting();
            // serializeNulls keeps members whose value is JSON null, so {"a":null} prints as "a":
            // null instead of collapsing to {}.
            builder.serializeNulls();
            jsonText = builder.create().toJson(jsonElement);
        } catch (Exception e) {
            jsonText = null;
        } finally {
            IoUtils.closeQuietly(isReader);
            IoUtils.closeQuietly(fis);
        }
        if (jsonText == null) return null;

        final View view = inflateLayout(R.layout.preview_json);
        TextView tv = view.findViewById(R.id.preview_json);
        tv.setText(jsonText);
        UiUtils.setSingleTapListener(tv, v -> startJsonPreview(data, charset, v));
        return view;
    }

    final View createAudioView(Uri data, MimeType mimeType) {
        View view = inflateLayout(R.layout.preview_audio);
        // Audio has no inline content; the inflated layout is only a tap target that opens the
        // audio activity.
        view.setOnClickListener(v -> startAudioPreview(data, mimeType, v));
        return view;
    }

    final View createQueryView(Uri data, MediaType mediaType) {
        Uri query;
        try {
            String filePath = data.getPath();
            if (filePath == null) return null;
            // The body is read as a URL query string.
            String qText = FileUtils.readText(filePath, mediaType.charset());
            // Prefixing a dummy scheme and host lets Uri parse the whole body as a query string; a
            // file that reads as null gives no preview.
            query = qText != null ? Uri.parse("http://preview?" + qText) : null;
        } catch (IOException e) {
            return null;
        }
        if (query == null) return null;
        Set<String> queryNames = query.getQueryParameterNames();
        // No parameter names, for example an empty body, means no preview.
        if (CollectionUtils.isEmpty(queryNames)) return null;

        StringBuilder builder = new StringBuilder();
        // Each value of a repeated name gets its own entry, so a=1&a=2&b=x renders as a=1, a=2 and
        // b=x separated by blank lines.
        for (String name : queryNames) {
            List<String> values = query.getQueryParameters(name);
            if (CollectionUtils.isEmpty(values)) {
                builder.append(name).append("=").append("\n\n");
            } else {
                for (String value : values) {
                    builder.append(name).append("=").append(value).append("\n\n");
                }
            }
        }

        View view = inflateLayout(R.layout.preview_form);
        TextView textView = view.findViewById(R.id.preview_form);
        textView.setText(builder.toString());
        // The tap passes the parsed query Uri, not the file Uri, to the form activity.
        UiUtils.setSingleTapListener(textView, v -> startFormPreview(query, v));
        return view;
    }

    final View createVideoView(Uri data, MimeType mimeType) {
        final View view = inflateLayout(R.layout.preview_image);

        final ImageView imageView = view.findViewById(R.id.preview_image);
        final ImageView videoView = view.findViewById(R.id.preview_video);
        // Glide loads the video Uri as a bitmap, which gives a still frame for the thumbnail.
        Glide.with(context).asBitmap().load(data).addListener(new com.bumptech.glide.request.RequestListener<Bitmap>() {
            @Override
            public final boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                // The play overlay is shown only once a frame has decoded; returning false lets
                // Glide still place the bitmap in the ImageView.
                videoView.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public final boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // Returning true marks the failure as handled, so Glide skips the target's own
                // failure handling and the overlay stays hidden.
                return true;
            }
        }).into(imageView);

        // The listener sits on the overlay, so there is nothing visible to tap until a frame has
        // loaded.
        videoView.setOnClickListener(v -> startVideoPreview(data, imageView, mimeType, v));
        return view;
    }

    final View createTextView(Uri data, MediaType mimeType) {
        final View view = inflateLayout(R.layout.preview_text);
        final TextView textView = view.findViewById(R.id.preview_text);
        String filePath = data.getPath();
        // A Uri without a path gets the empty layout rather than null.
        if (filePath == null) return view;

        File file = new File(filePath);

        // ignore large text file.
        if (file.length() > 32 * 1024) return null;

        // Reading and decoding run off the UI thread, and view.post hands the text back so setText
        // runs on the UI thread; an IOException leaves the view empty.
        AsyncJobs.execute(() -> {
            InputStream input = null;
            try {
                input = new FileInputStream(filePath);
                // Only a GZIP MIME type is decompressed; every other type is decoded from the raw
                // bytes.
                if (mimeType.mimeType() == MimeType.GZIP) {
                    input = new GZIPInputStream(input);
                }
                Charset charset = mimeType.charset();
                // Unlike createJsonView, a missing charset here falls back to UTF-8, not the
                // platform default.
                if (charset == null) {
                    charset = StandardCharsets.UTF_8;
                }
                final String t = new String(IoUtils.toByteArray(input), charset);
                view.post(() -> setTextView(textView, t));
            } catch (IOException e) {
                // ignore it.
            } finally {
                IoUtils.closeQuietly(input);
            }
        });

        return view;
    }

    private static void setTextView(TextView tv, String text) {
        tv.setText(text);
    }

    /**
     * Glide listener for image thumbnails; it keeps the factory to reach its context when
     * launching the image activity.
     */
    static final class ImageLoadListener implements com.bumptech.glide.request.RequestListener<Drawable> {

        final PreviewViewFactory factory;

        final ImageView imageView;
        final Uri uri;
        final MimeType mimeType;

        ImageLoadListener(PreviewViewFactory factory, ImageView imageView, Uri uri, MimeType mimeType) {
            this.factory = factory;
            this.imageView = imageView;
            this.uri = uri;
            this.mimeType = mimeType;
        }

        @Override
        public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // The click handler is set only here, so the thumbnail is not clickable until the image is ready.
            imageView.setOnClickListener(v -> startImagePreview(uri, mimeType, v));
            // Returning false lets Glide go on to place the drawable in the ImageView.
            return false;
        }

        @Override
        public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // Returning false leaves failure display to Glide's target; no click handler is added,
            // so a failed thumbnail stays untappable.
            return false;
        }

        private void startImagePreview(Uri data, MimeType mimeType, View v) {
            Intent intent = new Intent(factory.context, PreviewImageActivity.class);
            intent.putExtra("uri", data);
            intent.putExtra("mime-type", mimeType.toString());
            if (!(factory.context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            factory.context.startActivity(intent);
        }
    }
}
