package com.torrorio.httpcanary.ui.content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.torrorio.httpcanary.model.MimeType;
import com.torrorio.httpcanary.ui.preview.PreviewImageActivity;

/**
 * Image load listener that gives the thumbnail its tap-to-open action.
 */
final class PreviewViewFactory$1 implements com.bumptech.glide.ufc75.ufc74<Drawable> {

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
    public final boolean ﱱ() {
        // The click handler is set only here, so the thumbnail is not clickable until ﱱ runs.
        imageView.setOnClickListener(v -> startImagePreview(uri, mimeType, v));
        return false;
    }

    @Override
    public final boolean ﱰ() {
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
