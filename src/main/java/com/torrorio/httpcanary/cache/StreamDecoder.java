package com.torrorio.httpcanary.cache;

import com.github.megatronking.netbare.ssl.ufc79;
import com.torrorio.ufc70.util.IntParser;
import com.torrorio.httpcanary.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.nio.ByteBuffer;

/**
 * Reads the layout FileCacheWriter writes: 0x1 ip, 0x2 port, each with a one-byte length, then a
 * host flag, then 0x4 records until the stream fails.
 */
public final class StreamDecoder {

  /**
   * If the stream ends early this stops without error, and the unread tail of data stays zero.
   */
  private static void readFully(InputStream is, byte[] data) throws IOException {
    int sum = 0;
    int remaining;
    do {
      remaining = data.length - sum;
      int n = is.read(data, sum, remaining);
      if (n == -1) break;
      sum += n;
    } while (sum != data.length);
  }

  public boolean stopped;
  public boolean secure;

  public void decode(InputStream is, DecodeListener listener) {
    try {
      int type = is.read();
      if (type != 0x1) {
        throw new ProtocolException("Ip type is invalid: " + type);
      }
      // A read of -1 at end of stream fails this check, as does a zero length.
      int length = is.read();
      if (length <= 0) {
        throw new ProtocolException("Ip length is invalid: " + length);
      }
      byte[] data = new byte[length];
      readFully(is, data);

      type = is.read();
      if (type != 0x2) {
        throw new ProtocolException("Port type is invalid: " + type);
      }
      length = is.read();
      if (length <= 0) {
        throw new ProtocolException("Port length is invalid: " + length);
      }
      byte[] portData = new byte[length];
      readFully(is, portData);
      int port = IntParser.parseOrDefault(new String(portData), -1);
      if (port == -1) {
        throw new ProtocolException("Port is invalid: " + port);
      }
      // Any byte but 0x1 means there is no host section, and 0x0 is what the writer puts here.
      boolean hasHost = is.read() == 0x1;
      if (hasHost) {
        type = is.read();
        if (type != 0x3) {
          throw new ProtocolException("Host type is invalid: " + type);
        }
        length = is.read();
        if (length <= 0) {
          throw new ProtocolException("Host length is invalid: " + length);
        }
        byte[] hostData = new byte[length];
        readFully(is, hostData);
        listener.onTarget(new String(data), port);
        String hostname = new String(hostData);
      } else {
        listener.onTarget(new String(data), port);
      }
    } catch (IOException e) {
      // Only format errors are logged; other IO errors, such as a stream closed by stop, end
      // quietly.
      if (e instanceof ProtocolException) {
        Logger.error(e);
      }
      return;
    }

    boolean prepared = false;
    while (!stopped) {
      try {
        int type = is.read();
        if (type != 0x4) {
          throw new ProtocolException("Data type is invalid: " + type);
        }
        type = is.read();
        if (type != 0x1 && type != 0x2) {
          throw new ProtocolException("Flag is invalid: " + type);
        }
        boolean request = (type == 0x1);

        int length = is.read();
        if (length <= 0) {
          throw new ProtocolException("Time length is invalid: " + length);
        }
        byte[] data = new byte[length];
        readFully(is, data);
        long time = IntParser.parseLong(new String(data));
        if (time <= 0) {
          throw new ProtocolException("Time value is invalid: " + new String(data));
        }

        // This is a big-endian four-byte length, so bytes 0,0,1,44 give 300. At end of stream
        // every read gives 0xff, size becomes -1, and the loop ends.
        int size = (is.read() & 0xff) << 24 | (is.read() & 0xff) << 16 | (is.read() & 0xff) << 8
          | is.read() & 0xff;
        if (size < 0) {
          throw new ProtocolException("Message length is invalid: " + size);
        }
        byte[] body = new byte[size];
        readFully(is, body);

        // Only the first message body sets secure; later messages never change it.
        if (!prepared) {
          boolean tlsHandshake = ufc79.ﱰ(ByteBuffer.wrap(body)) == 3;
          this.secure = tlsHandshake;
          prepared = true;
        }

        listener.onMessage(request, time, body);
      } catch (IOException e) {
        break;
      }
    }
  }
}
