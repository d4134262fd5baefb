/*
 * Implements every AudioPlayerListener callback as an empty method, so a subclass overrides only
 * the callbacks it needs.
 */
package com.torrorio.httpcanary.player;

public class AudioPlayerAdapter implements AudioPlayerListener {

    @Override
    public void onLoading() {

    }

    @Override
    public void onStart(long duration) {

    }

    @Override
    public void onProgress(long position) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }
}
