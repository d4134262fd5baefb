package com.torrorio.httpcanary.cache;

import android.text.TextUtils;

import com.github.megatronking.netbare.ufc71.ufc70_2;
import com.github.megatronking.netbare.ufc71.ufc71_2;
import com.github.megatronking.netbare.ufc71.ufc7c;
import com.github.megatronking.netbare.ufc71.ufc7e;
import com.github.megatronking.netbare.ufc71.ufc7f;
import com.github.megatronking.netbare.ufc71.ufc81;
import com.github.megatronking.netbare.ufc71.ufc82;
import com.github.megatronking.netbare.ufc71.ufc83;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;
import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Writes each direction's data to one file per instance, in the layout StreamDecoder reads.
 */
public final class FileCacheWriter implements ufc7e {

  private final File directory;

  private OutputStream os;
  private boolean headerWritten;

  private FileCacheWriter(File directory) {
    this.directory = directory;
  }

  public static ufc7f create(File directory) {
    return () -> newInstance(directory);
  }

  @Override
  public void ﱰ(ufc70_2 event, ufc7c chain) {
    ufc82 httpRequest = (ufc82) event;
    ufc81 __httpRequest = (ufc81) chain;

    ufc84 requestContext = httpRequest.ﱱ;
    // The file is opened on first use by either direction, so requests and responses share it.
    openFile(requestContext.ﱶ(), requestContext.ﱳ(), requestContext.ﱰ());
    // headerWritten is set even when os is null, so the header goes out at most once per instance.
    if (!headerWritten) {
      writeHeader(requestContext.ﱳ(),
        String.valueOf(requestContext.ﱵ()),
        requestContext.ﱴ());
      headerWritten = true;
    }
    writeData(__httpRequest.ﱰ, true);

    httpRequest.ﱱ(__httpRequest);
  }

  @Override
  public void ﱰ(ufc71_2 event, ufc7c chain) {
    ufc83 httpResponse = (ufc83) event;
    ufc81 __httpResponse = (ufc81) chain;

    ufc85 responseContext = httpResponse.ﱱ;
    openFile(responseContext.ﱶ(), responseContext.ﱳ(), responseContext.ﱰ());
    if (!headerWritten) {
      writeHeader(responseContext.ﱳ(),
        String.valueOf(responseContext.ﱵ()),
        responseContext.ﱴ());
      headerWritten = true;
    }
    writeData(__httpResponse.ﱰ, false);

    httpResponse.ﱱ(__httpResponse);
  }

  @Override
  public void ﱰ(ufc84 httpRequest) {
    IoUtils.closeQuietly(os);
  }

  @Override
  public void ﱰ(ufc85 httpResponse) {
    IoUtils.closeQuietly(os);
  }

  /**
   * This returns once os is set. Without the ".root" file in the app cache dir nothing opens, and
   * the writes then skip silently.
   */
  private void openFile(com.github.megatronking.netbare.ip.Protocol protocol, String domain, String ip) {
    if (os != null) {
      return;
    }
    if (!new File(App.getInstance().getCacheDir(), ".root").exists()) {
      return;
    }
    File dir = new File(directory, domain);
    if (dir.exists() || dir.mkdirs()) {
      String format = protocol.name().toLowerCase();
      File file = new File(dir, format + "_" + ip + "." + format + "cy");
      try {
        os = new FileOutputStream(file);
      } catch (IOException e) {
        Logger.error(e);
      }
    }
  }

  private void writeHeader(String ip, String port, String host) {
    try {
      if (os == null) {
        return;
      }
      // Each field is a type byte, a one-byte length and the bytes. StreamDecoder.decode rejects a
      // file that lacks the ip or the port.
      if (!TextUtils.isEmpty(ip)) {
        os.write(0x1);
        os.write(ip.length());
        os.write(ip.getBytes());
      }
      if (!TextUtils.isEmpty(port)) {
        os.write(0x2);
        os.write(port.length());
        os.write(port.getBytes());
      }
      if (!TextUtils.isEmpty(host)) {
        // 0x1 is the host-present flag, followed by the 0x3 host field; 0x0 means no host.
        os.write(0x1);
        os.write(0x3);
        os.write(host.length());
        os.write(host.getBytes());
      } else {
        os.write(0x0);
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * A record is 0x4, a direction byte (0x1 request, 0x2 response), then the time as a decimal
   * string with a one-byte length.
   */
  private void writeData(ByteBuffer data, boolean isRequest) {
    try {
      if (os == null) {
        return;
      }
      int remaining = data.remaining();

      os.write(0x4);
      os.write(isRequest ? 0x1 : 0x2);

      long time = System.currentTimeMillis();
      byte[] bytes = String.valueOf(time).getBytes();
      os.write(bytes.length);
      os.write(bytes);

      // OutputStream.write(int) keeps only the low eight bits, so these shifts emit the length
      // big-endian.
      os.write(remaining >> 24);
      os.write(remaining >> 16);
      os.write(remaining >> 8);
      os.write(remaining);

      // The write starts at the buffer's position and does not move it.
      os.write(data.array(), data.position(), data.remaining());
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  private static ufc7e newInstance(File directory) {
    return new FileCacheWriter(directory);
  }

  // Rethrows checked write errors unchanged to the caller.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
