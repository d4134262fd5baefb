package com.torrorio.httpcanary.capture;

import java.io.File;

/**
 * What the record lists, filters and exports read from any captured record: an HTTP exchange
 * (type 0), a WebSocket session (type 1) or a TCP/UDP connection (type 2).
 */
public interface CaptureRecord {

    int getType();

    String getSessionId();

    String getApp();

    String getHost();

    String getRemoteIp();

    int getRemotePort();

    long getTime();

    /** Writes the record's files into dir; false when a write fails. */
    boolean save(File dir);

    /** The value remarks are keyed by. */
    String unique();
}
