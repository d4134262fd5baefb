package com.torrorio.httpcanary.parser.message;

/**
 * Hears the pieces of a stored HTTP message in order: its first line (request or status line),
 * each header line with its size in bytes, its decoded body in chunks, then onBodyDone when the
 * body was read to its end or onBodyEnd when it stopped short (a broken coding or a cut file).
 * isClient is true for the request.
 */
public interface MessageListener {

    void onNameLine(boolean isClient, long timestamp, String name);

    void onHeaderLine(boolean isClient, long timestamp, int size, String line);

    void onBodyChunk(boolean isClient, long timestamp, byte[] chunk);

    /** data holds what is left unread: nothing. */
    void onBodyDone(boolean isClient, long timestamp, byte[] data);

    /** data holds what is left unread: nothing. */
    void onBodyEnd(boolean isClient, long timestamp, byte[] data);
}
