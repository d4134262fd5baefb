package com.torrorio.httpcanary.capture;

/**
 * Hears the capture service start and stop.
 */
public interface CaptureListener {

    void onServiceStarted();

    void onServiceStopped();

    /** The device cannot run the capture service. */
    void onServiceUnsupported();
}
