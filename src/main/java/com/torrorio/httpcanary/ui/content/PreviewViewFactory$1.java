package com.torrorio.httpcanary.ui.content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import com.torrorio.httpcanary.model.MimeType;
import com.torrorio.httpcanary.ui.preview.PreviewImageActivity;

/**
 * Image load listener that gives the thumbnail its tap-to-open action.
 */
final class PreviewViewFactory$1 implements com.bumptech.glide.request.RequestListener<Drawable> {

    final PreviewViewFactory factory;

    final ImageView imageView;
    final Uri uri;
    final MimeType mimeType;

    PreviewViewFactory$1(PreviewViewFactory factory, ImageView imageView, Uri uri, MimeType mimeType) {
        this.factory = factory;
        this.imageView = imageView;
        this.uri = uri;
        this.mimeType = mimeType;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // The click handler is set only here, so the thumbnail is not clickable until the image is ready.
        imageView.setOnClickListener(v -> startImagePreview(uri, mimeType, v));
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    private void startImagePreview(Uri data, MimeType mimeType, View v) {
        Intent intent = new Intent(factory.context, PreviewImageActivity.class);
        intent.putExtra("uri", data);
        intent.putExtra("mime-type", mimeType.toString());
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(factory.context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        factory.context.startActivity(intent);
    }
}
