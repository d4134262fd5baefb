/*
 * Plays a local video file named by the intent's URI, showing a progress bar until the player is
 * prepared and an error view if playback fails. The playback position is saved in onStop and
 * restored in onRestart, and onDestroy releases the player and removes its view. export copies the
 * source file on a worker thread into the video folder under AppConfig.STORAGE_DIR. The new name
 * is the current time in milliseconds plus an extension chosen by MIME type, and success or
 * failure is reported back on the UI thread.
 */
package com.torrorio.httpcanary.ui.preview;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.StringDecryptor;
import com.torrorio.httpcanary.base.BaseActivity;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.model.MimeType;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.widget.FixedSizeVideoView;
import com.torrorio.ufc70.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class PreviewVideoActivity extends BaseActivity {

    public static final String EXTRA_URI = "uri";
    public static final String EXTRA_MIME_TYPE = "mime-type";
    public static final String EXTRA_WIDTH = "width";
    public static final String EXTRA_HEIGHT = "height";

    private Uri uri;
    private MimeType mimeType;
    private FrameLayout container;
    private FixedSizeVideoView videoView;
    private ProgressBar progressBar;

    /**
     * Playback offset in milliseconds, read from the player in onStop and passed to seekTo in
     * onRestart, so the video resumes where it was paused.
     */
    private int position;

    /**
     * Used as the OnPreparedListener. The MediaPlayer argument is unused and exists only so the
     * method fits that interface.
     */
    private void hideProgress(MediaPlayer mp) {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs on a worker thread started by export. Both outcomes are posted back to the UI thread
     * because their callbacks touch views.
     */
    private void copyVideo(File source, File target) {
        try {
            FileUtils.copy(source, target);
        } catch (IOException e) {
            // Returning here stops the success callback from also being posted after a failed
            // copy.
            runOnUiThread(() -> showExportFailed());
            return;
        }
        runOnUiThread(() -> onVideoCopied());
    }

    /**
     * Returning true marks the error as handled, so VideoView does not show its own error dialog
     * or call a completion listener.
     */
    private boolean onVideoError(MediaPlayer mp, int what, int extra) {
        progressBar.setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * The path shown is relative, matching the video folder under the storage directory that
     * export writes to.
     */
    private void onVideoCopied() {
        showSavedDir("HttpCanary/video/");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_video);

        // Without a URI the activity finishes early, leaving videoView null, so the lifecycle
        // methods below skip their player work.
        Uri videoUri = getIntent().getParcelableExtra(EXTRA_URI);
        if (videoUri == null) {
            finish();
            return;
        }
        uri = videoUri;
        // valueOf needs the exact name of an enum constant. A missing extra makes it throw
        // NullPointerException, and an unknown name makes it throw IllegalArgumentException.
        mimeType = MimeType.valueOf(getIntent().getStringExtra(EXTRA_MIME_TYPE));

        container = findViewById(R.id.container);
        progressBar = findViewById(R.id.progress);
        videoView = new FixedSizeVideoView(getApplicationContext());
        // Both sizes default to -1 when the caller does not supply them.
        videoView.videoWidth = getIntent().getIntExtra(EXTRA_WIDTH, -1);
        videoView.videoHeight = getIntent().getIntExtra(EXTRA_HEIGHT, -1);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // The view is inserted at index 0, making it the first child of the container.
        container.addView(videoView, 0, params);
        videoView.setOnErrorListener(this::onVideoError);
        videoView.setOnPreparedListener(this::hideProgress);
        // This places the SurfaceView's drawing surface above the activity window.
        videoView.setZOrderOnTop(true);

        // Only the URI path is used here, so playback expects a file URI. export checks the same
        // condition explicitly.
        videoView.setVideoPath(videoUri.getPath());
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // The listeners are cleared before playback stops, so no callbacks reach this
            // finishing activity.
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
            videoView.suspend();
            videoView.stopPlayback();

            // The view is detached and the field nulled, so any later onStop or onRestart call
            // does nothing.
            container.removeView(videoView);
            videoView = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (videoView != null) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected final void export() {
        // Content or other non-file URIs are not exported, and nothing is shown to the user in
        // that case.
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) return;
        String ext;
        String mimeStr;
        // Each known video type maps to an encoded extension string. Every other type, including
        // the plain default, uses the last value.
        switch (mimeType) {
            case AVI: mimeStr = "alJUeA=="; break;
            case FLV: mimeStr = "alVOZw=="; break;
            case MOV: mimeStr = "al5NZw=="; break;
            case WMV: mimeStr = "akRPZw=="; break;
            case MKV: mimeStr = "al5JZw=="; break;
            case RMVB: mimeStr = "vuLh/OM="; break;
            case WEBM_VIDEO: mimeStr = "vufp6Ow="; break;
            default: mimeStr = "al5SJQ=="; break;
        }
        ext = StringDecryptor.decrypt(mimeStr);
        File source = new File(uri.getPath());
        // The millisecond timestamp gives exports made in different milliseconds distinct file
        // names.
        File target = new File(AppConfig.STORAGE_DIR, "video/" + System.currentTimeMillis() + ext);
        // The copy runs off the UI thread. copyVideo posts its result back to the UI thread.
        AsyncJobs.newThread(() -> copyVideo(source, target));
    }
}
