package com.torrorio.httpcanary.ui.preview;

import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.BaseActivity;
import com.torrorio.httpcanary.model.MimeType;
import com.torrorio.httpcanary.player.AudioPlayer;
import com.torrorio.httpcanary.player.AudioPlayerAdapter;
import com.torrorio.httpcanary.StringDecryptor;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.widget.CheckedImageView;
import com.torrorio.ufc70.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class PreviewAudioActivity extends BaseActivity {

    public static final String EXTRA_URI = "uri";
    public static final String EXTRA_MIME_TYPE = "mime-type";

    private Uri uri;
    private MimeType mimeType;

    private CheckedImageView playButton;
    private TextView positionView;
    private TextView durationView;
    private ProgressBar progressBar;

    private AudioPlayer player;
    private AudioListener playerListener;

    private String formatTime(long time) {
        if (time < 0)
            return getString(R.string.common_none);
        int hours = (int) (time / (60L * 60 * 1000));
        int minutes = (int) (time % (60L * 60 * 1000) / (60 * 1000));
        int seconds = (int) (time % (60 * 1000) / 1000);

        StringBuilder out = new StringBuilder(8);
        if (hours > 0) {
            if (hours <= 9) out.append("0");
            out.append(hours).append(":");
        }
        if (minutes <= 9) out.append("0");
        out.append(minutes).append(":");
        if (seconds <= 9) out.append("0");
        out.append(seconds);

        return out.toString();
    }

    private void togglePlayback(Uri uri, View v) {
        if (player.getState() == AudioPlayer.PlaybackState.STOPPED) {
            player.play(uri.toString(), 0);
        } else if (player.getState() == AudioPlayer.PlaybackState.PAUSED) {
            player.resume();
        } else if (player.getState() == AudioPlayer.PlaybackState.PLAYING) {
            player.pause();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview_audio);

        Uri uri = getIntent().getParcelableExtra(EXTRA_URI);
        if (uri == null) {
            finish();
            return;
        }
        this.uri = uri;
        this.mimeType = com.torrorio.httpcanary.model.MimeType.parse(getIntent().getStringExtra(EXTRA_MIME_TYPE));
        playButton = findViewById(R.id.preview_audio_play);
        playButton.setOnClickListener(v -> togglePlayback(uri, v));
        positionView = findViewById(R.id.preview_audio_position);
        durationView = findViewById(R.id.preview_audio_duration);
        progressBar = findViewById(R.id.preview_audio_progress);
        playerListener = new AudioListener();
        player = new AudioPlayer(this, AudioManager.STREAM_MUSIC);
        player.addAudioPlayerListener(playerListener);
        player.play(uri.toString(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.removeAudioPlayerListener(playerListener);
            player.release();
        }
    }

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
        showSavedDir("HttpCanary/audio/");
    }

    @Override
    protected final void export() {
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) return;

        String extension;
        switch (mimeType) {
            case OPUS:
                extension = StringDecryptor.decrypt("");
                break;
            case WAV:
            case X_WAV:
            case WAVE:
                extension = StringDecryptor.decrypt("");
                break;
            case AAC:
            case X_AAC:
                extension = StringDecryptor.decrypt("");
                break;
            case M3U8:
                extension = StringDecryptor.decrypt("");
                break;
            case APE:
                extension = StringDecryptor.decrypt("");
                break;
            case FLAC:
                extension = StringDecryptor.decrypt("");
                break;
            case OGA:
                extension = StringDecryptor.decrypt("");
                break;
            case WEBM_AUDIO:
                extension = StringDecryptor.decrypt("");
                break;
            default:
                extension = StringDecryptor.decrypt("");
                break;
        }
        File source = new File(uri.getPath());
        File destination = new File(AppConfig.STORAGE_DIR, "audio/" + System.currentTimeMillis() + extension);
        AsyncJobs.execute(() -> exportFile(source, destination));
    }

    private final class AudioListener extends AudioPlayerAdapter {

        @Override
        public final void onLoading() {
            playButton.setChecked(true);
        }

        @Override
        public final void onStart(long duration) {
            durationView.setText(formatTime(duration));
            int max = (int) duration;
            if (max < 0) max = 0;
            progressBar.setMax(max);
        }

        @Override
        public final void onStop() {
            playButton.setChecked(false);
        }

        @Override
        public final void onProgress(long position) {
            int prog = (int) position;
            positionView.setText(formatTime(position));
            if (prog < 0) prog = 0;
            progressBar.setProgress(prog);
        }

        @Override
        public final void onPause() {
            playButton.setChecked(false);
        }

        @Override
        public final void onResume() {
            playButton.setChecked(true);
        }
    }
}
