/*
 * Callbacks for frames decoded by FrameDecoder, one per record type, each given the direction and
 * the recorded millisecond timestamp.
 */
package com.torrorio.httpcanary.websocket;

public interface FrameListener {

    void onClose(boolean clientProvided, long frameTimeMillis, int code, String reason);

    void onText(boolean clientProvided, long frameTimeMillis, String text);

    void onBinary(boolean clientProvided, long frameTimeMillis, byte[] bytes);

    void onPing(boolean clientProvided, long frameTimeMillis, byte[] bytes);

    void onPong(boolean clientProvided, long frameTimeMillis, byte[] bytes);

}
