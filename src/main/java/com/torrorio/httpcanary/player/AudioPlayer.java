/*
 * Plays one audio source at a time through a single MediaPlayer and reports loading, start,
 * progress, pause, resume and stop to registered listeners. play() turns the URL's prefix into a
 * data source (an asset, a raw resource, a file that may still be growing, or a plain path or
 * URL), prepares it asynchronously, and PreparedListener seeks to the start position before
 * starting. mState drives every transition. pause, resume and stop check it first, and the
 * prepared, seek and completion callbacks act only while loading or playing, so a stop during
 * preparation cancels the start. While PLAYING, a 25 ms loop on the main thread reports the
 * current position.
 */
package com.torrorio.httpcanary.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public final class AudioPlayer {

    private Context mContext;
    private MediaPlayer mMediaPlayer;

    /**
     * Source of the current playback, null after stop(); its "http" prefix decides whether
     * buffering reports are used as given.
     */
    private String mDataSourceUrl;
    /**
     * Starts STOPPED. play() sets IN_READY until preparation and any first seek finish, then the
     * state becomes PLAYING, PAUSED or STOPPED again.
     */
    private PlaybackState mState = PlaybackState.STOPPED;
    /**
     * Buffered share in percent, from 0 to 100: the MediaPlayer's report for http sources,
     * otherwise 100; stop() sets it back to 0.
     */
    private int mBufferPercent;
    private List<AudioPlayerListener> mListeners;
    /**
     * Bound to the main looper, so the progress loop runs on the main thread whichever thread
     * started playback.
     */
    private Handler mMainThreadHandler;

    public AudioPlayer(Context context, int streamType) {
        // Keeps the application context, so a shorter-lived context passed in here is not
        // retained.
        mContext = context.getApplicationContext();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(streamType);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            mBufferPercent = mDataSourceUrl != null && mDataSourceUrl.startsWith("http")
                    ? percent : 100;
        });
        mListeners = new ArrayList<>();
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    private MediaPlayer.OnCompletionListener mCompletionListener
            = mp -> {
        if (mState == PlaybackState.PLAYING || mState == PlaybackState.IN_READY) {
            // Iterates over a copy so a listener may add or remove listeners inside its callback
            // without a ConcurrentModificationException.
            for (AudioPlayerListener listener : new ArrayList<>(mListeners)) {
                mp.getDuration();
                listener.onProgress(mp.getCurrentPosition());
            }
            stop();
        }
    };

    /**
     * Re-posts itself every 25 ms and ends on its own once the state leaves PLAYING or the
     * MediaPlayer stops, so pause() and stop() need not cancel it.
     */
    private void playerLoop() {
        mMainThreadHandler.postDelayed(() -> {
            if (mState == PlaybackState.PLAYING && mMediaPlayer.isPlaying()) {
                postProgress();
                playerLoop();
            }
        }, 25);
    }

    private void postProgress() {
        // Read once, in milliseconds, so every listener gets the same value for this tick.
        long position = mMediaPlayer.getCurrentPosition();
        for (AudioPlayerListener listener : new ArrayList<>(mListeners)) {
            mMediaPlayer.getDuration();
            listener.onProgress(position);
        }
    }

    public void addAudioPlayerListener(AudioPlayerListener listener) {
        mListeners.add(listener);
    }

    public PlaybackState getState() {
        return mState;
    }

    public void pause() {
        // Also allowed while loading: with the state PAUSED, onPrepared skips both the seek and
        // the start, and playback begins only when resume() calls start().
        if (mState == PlaybackState.PLAYING || mState == PlaybackState.IN_READY) {
            mMediaPlayer.pause();
            mState = PlaybackState.PAUSED;

            for (AudioPlayerListener listener : new ArrayList<>(mListeners)) {
                listener.onPause();
            }
        }
    }

    public void play(String dataSourceUrl, long startPosition) {
        // Stopping first sends onStop for the old source before onLoading for the new one.
        if (mState != PlaybackState.STOPPED) {
            stop();
        }
        mDataSourceUrl = dataSourceUrl;

        try {
            Uri uri = Uri.parse(dataSourceUrl);
            if (dataSourceUrl.startsWith("asset")) {
                String path = uri.getLastPathSegment();
                AssetFileDescriptor afd = mContext.getAssets().openFd(path);
                mMediaPlayer.setDataSource(
                        afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor can be closed as soon as setDataSource returns.
                afd.close();
            } else if (dataSourceUrl.startsWith("rawresource")) {
                String path = uri.getLastPathSegment();
                AssetFileDescriptor afd = mContext.getResources()
                        .openRawResourceFd(Integer.parseInt(path));
                if (afd != null) {
                    mMediaPlayer.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    afd.close();
                } else {
                    throw new IOException("data source error!");
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || !dataSourceUrl.startsWith("rww") || !isWritableFile(uri.getPath())) {
                mMediaPlayer.setDataSource(dataSourceUrl);
            } else {
                String filePath = uri.getPath();
                if (filePath == null) {
                    // Returns without telling listeners anything; the state stays STOPPED.
                    return;
                }
                File file = new File(filePath);
                // RandomAccessDataSource waits for the file to grow instead of ending at its
                // current length.
                mMediaPlayer.setDataSource(new RandomAccessDataSource(file));
            }
            mMediaPlayer.setOnPreparedListener(new PreparedListener(startPosition));
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            // Set before prepareAsync because onPrepared acts only while the state is IN_READY.
            mState = PlaybackState.IN_READY;
            mMediaPlayer.prepareAsync();

            for (AudioPlayerListener listener : new ArrayList<>(mListeners)) {
                listener.onLoading();
            }
        } catch (Exception exception) {
            for (AudioPlayerListener listener : new ArrayList<>(mListeners)) {
                listener.onStop();
            }
            // stop() would skip a player whose state is still STOPPED, so it is reset here.
            mMediaPlayer.reset();
            mState = PlaybackState.STOPPED;
        }
    }

    /**
     * Carries the requested start position of one play() call into its asynchronous prepare
     * callback.
     */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {

        private long startPosition;

        private PreparedListener(long startPosition) {
            this.startPosition = startPosition;
        }

        private void startPlayback() {
            mMediaPlayer.start();
            mState = PlaybackState.PLAYING;

            for (AudioPlayerListener listener : new ArrayList<>(mListeners)) {
                // The duration passed to onStart is in milliseconds.
                listener.onStart(mMediaPlayer.getDuration());
            }
            playerLoop();
        }

        private void onSeekComplete(MediaPlayer mp) {
            // A stop() or pause() during the seek changes the state, so playback does not start.
            if (mState == PlaybackState.IN_READY) {
                startPlayback();
            }
        }

        @Override
        public void onPrepared(final MediaPlayer mp) {
            if (mState == PlaybackState.IN_READY) {
                if (mDataSourceUrl != null && !mDataSourceUrl.startsWith("http")) {
                    mBufferPercent = 100;
                }
                // A startPosition of 0 or less starts at once. A value of 30000 first seeks to 30
                // s and starts only once the seek completes.
                if (startPosition > 0) {
                    mp.setOnSeekCompleteListener(PreparedListener.this::onSeekComplete);
                    mp.seekTo((int) startPosition);
                } else {
                    startPlayback();
                }
            }
        }
    }

    public void release() {
        stop();
        // The AudioPlayer cannot play again after this, because its MediaPlayer is released.
        mMediaPlayer.release();
    }

    public void removeAudioPlayerListener(AudioPlayerListener listener) {
        mListeners.remove(listener);
    }

    public void resume() {
        if (mState == PlaybackState.PAUSED) {
            mMediaPlayer.start();
            mState = PlaybackState.PLAYING;

            for (AudioPlayerListener listener : new ArrayList<>(mListeners)) {
                listener.onResume();
            }
            // Restarts the progress loop, which ended when pause() moved the state away from
            // PLAYING.
            playerLoop();
        }
    }

    public void stop() {
        if (mState != PlaybackState.STOPPED) {
            mMediaPlayer.stop();
            // reset() returns the MediaPlayer to its idle state so the next play() can set a new
            // data source.
            mMediaPlayer.reset();
            mState = PlaybackState.STOPPED;
            mDataSourceUrl = null;
            mBufferPercent = 0;

            for (AudioPlayerListener listener : new ArrayList<>(mListeners)) {
                listener.onStop();
            }
        }
    }

    private boolean isWritableFile(String dataFilePath) {
        File file = new File(dataFilePath);
        // Gates the growing-file path: the file must exist, be a regular file and be writable by
        // this process.
        return file.exists() && file.isFile() && file.canWrite();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static final class RandomAccessDataSource extends MediaDataSource {

        private final static int EOF_MARKER_LENGTH = "EOF".getBytes().length;

        private RandomAccessFile file;
        /**
         * Becomes true once the marker is found, after which the file is not checked again.
         */
        private boolean eofReached;

        private RandomAccessDataSource(File file) throws FileNotFoundException {
            this.file = new RandomAccessFile(file, "r");
        }

        @Override
        public void close() throws IOException {
            if (file != null) {
                file.close();
            }
        }

        @Override
        public long getSize() throws IOException {
            if (file == null || !eofReached) {
                // -1 tells MediaDataSource the size is unknown. Once the marker is present, a
                // 1003-byte file reports 1000.
                return -1;
            }
            return file.length() - EOF_MARKER_LENGTH;
        }

        // Check if the file has a EOF marker.
        private boolean hasEofMarker() throws IOException {
            // A file of 3 bytes or fewer, even one holding just "EOF", counts as having no marker.
            if (file.length() <= EOF_MARKER_LENGTH) {
                return false;
            }
            // Moves the file pointer, so readAt must seek to its own position after any check.
            file.seek(file.length() - EOF_MARKER_LENGTH);
            byte[] eofBuffer = new byte[EOF_MARKER_LENGTH];
            file.read(eofBuffer);
            return "EOF".equals(new String(eofBuffer));
        }

        @Override
        public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
            if (file == null) {
                return -1;
            }
            // Once the EOF marker has been found at the tail of the file, we don't need to
            // look again...
            if (!eofReached) {
                eofReached = hasEofMarker();
                // If we didn't find the EOF marker and we are trying to read
                // a position that we haven't yet written to, we wait.
                while (!eofReached && file.length() - EOF_MARKER_LENGTH <= position) {
                    // Blocks the reading thread, checking every 50 ms, until the file has grown
                    // past position or the EOF marker has been written.
                    SystemClock.sleep(50);
                    eofReached = hasEofMarker();
                }
            }
            // Read what we can, leaving out the EOF marker.
            file.seek(position);
            // Caps the read at the data before the marker: position 990 with size 64 in a marked
            // 1003-byte file reads 10 bytes.
            int confirmedBytes = (int) Math.min(size, (file.length() - EOF_MARKER_LENGTH) - position);
            return file.read(buffer, offset, confirmedBytes);
        }

    }

    public enum PlaybackState {
        /**
         * IN_READY covers both preparation and the first seek to the start position.
         */
        IN_READY, PLAYING, STOPPED, PAUSED
    }

}
