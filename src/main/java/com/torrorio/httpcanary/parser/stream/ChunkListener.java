package com.torrorio.httpcanary.parser.stream;

/**
 * Hears a stored stream's data in order: each message's bytes (isClient true for what the client
 * sent) and, for a WebSocket, the close status.
 */
public interface ChunkListener {

    void onBody(boolean isClient, long timestamp, byte[] data);

    void onStatus(String reason, int status);
}
