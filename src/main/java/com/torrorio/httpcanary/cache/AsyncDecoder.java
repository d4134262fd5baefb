package com.torrorio.httpcanary.cache;

import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.httpcanary.io.PollingInputStream;

import java.io.Closeable;
import java.io.InputStream;

/**
 * start() must run before the thread uses decoder; run() alone would hit a null decoder.
 */
public final class AsyncDecoder implements Runnable {

  private final DecodeListener listener;

  private InputStream is;
  private Thread thread;
  public StreamDecoder decoder;

  public AsyncDecoder(InputStream is, DecodeListener listener) {
    this.is = is;
    this.listener = listener;
  }

  @Override
  public void run() {
    decoder.decode(is, listener);
  }

  public void start() {
    decoder = new StreamDecoder();
    is = new PollingInputStream(is);
    thread = new Thread(this, "TransportCacheAsyncDecoder");
    thread.start();
  }

  /**
   * stopped is checked only between messages, so the interrupt and close are also needed. This is
   * safe to call before start().
   */
  public void stop() {
    if (decoder != null) {
      decoder.stopped = true;
    }
    if (thread != null) {
      thread.interrupt();
    }
    IoUtils.closeQuietly((Closeable) is);
  }
}
