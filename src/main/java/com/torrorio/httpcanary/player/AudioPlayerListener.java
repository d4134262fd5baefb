package com.torrorio.httpcanary.player;

/**
 * Playback callbacks from AudioPlayer. onProgress is posted on the main looper every 25 ms while
 * playing; onStart receives the MediaPlayer duration.
 */
public interface AudioPlayerListener {

    /**
     * Invoked when an audio source play request has been received and media player is being
     * initialized.
     */
    void onLoading();

    /**
     * Invoked as soon as the audio player is ready and specified audio source is playing.
     */
    void onStart(long duration);

    /**
     * Invoked when playback has been stopped.
     * This also gets called after an audio has reached its end.
     */
    void onStop();

    /**
     * Invoked whenever the current audio source is playing.
     *
     * @param position The current playback position.
     */
    void onProgress(long position);

    /**
     * Invoked after an audio was paused.
     */
    void onPause();

    /**
     * Invoked after an audio was resumed.
     */
    void onResume();

}
