package com.torrorio.httpcanary.capture;

/**
 * Hears the capture service start and stop, and each record Capture stores (on the thread that
 * stored it).
 */
public interface CaptureListener {

    void onServiceStarted();

    void onServiceStopped();

    /** The device cannot run the capture service. */
    void onServiceUnsupported();

    /** A record was stored, new or with its latest state. */
    default void onRecordSaved(CaptureRecord record) {
    }
}
