package com.torrorio.httpcanary.ui.preview;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.StringDecryptor;
import com.torrorio.httpcanary.base.BaseActivity;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.model.MimeType;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.ufc70.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class PreviewImageActivity extends BaseActivity {

    public static final String EXTRA_URI = "uri";
    public static final String EXTRA_MIME_TYPE = "mime-type";

    private Uri uri;
    private MimeType mimeType;

    private void exportFile(File src, File dst) {
        try {
            FileUtils.copy(src, dst);
        } catch (IOException e) {
            runOnUiThread(this::showExportFailed);
            return;
        }
        runOnUiThread(this::showSavedPath);
    }

    private void showSavedPath() {
        showSavedDir("HttpCanary/image/");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview_image);

        Uri uri = getIntent().getParcelableExtra(EXTRA_URI);
        if (uri == null) {
            finish();
            return;
        }
        this.uri = uri;
        this.mimeType = MimeType.valueOf(getIntent().getStringExtra(EXTRA_MIME_TYPE));
        ImageView view = findViewById(R.id.preview_image_image);
        Glide.with(this).load(uri).into(view);
    }

    @Override
    protected final void export() {
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) return;

        String extension;
        switch (mimeType) {
            case PNG:
                extension = StringDecryptor.decrypt("");
                break;
            default:
                extension = StringDecryptor.decrypt("");
                break;
            case GIF:
                extension = StringDecryptor.decrypt("");
                break;
            case BMP:
                extension = StringDecryptor.decrypt("");
                break;
            case WEBP:
                extension = StringDecryptor.decrypt("");
                break;
        }
        File source = new File(uri.getPath());
        File destination = new File(AppConfig.STORAGE_DIR, "image/" + System.currentTimeMillis() + extension);
        AsyncJobs.execute(() -> exportFile(source, destination));
    }
}
