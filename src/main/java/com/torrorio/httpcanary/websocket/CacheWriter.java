/*
 * Records the WebSocket frames passing through a connection into a cache file, one binary record
 * per frame. forDirectory returns a lambda that makes a new writer each time it is called. The
 * request and response frame handlers both open the file on their first frame, encode the frame
 * with writeFrame, then call ﱱ with the frame. Both directions share one stream, so client and
 * server records interleave and are told apart by their leading direction byte. The first close
 * call from either side closes the stream and sets closed, which ends recording for both
 * directions.
 */
package com.torrorio.httpcanary.websocket;

import com.github.megatronking.netbare.ufc71.ufc7c;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;
import com.github.megatronking.netbare.ufc7b.ufc70.ufc70_2;
import com.github.megatronking.netbare.ufc7b.ufc70.ufc71_2;
import com.github.megatronking.netbare.ufc7b.ufc70.ufc72;
import com.github.megatronking.netbare.ufc7b.ufc70.ufc73;
import com.github.megatronking.netbare.ufc7b.ufc70.ufc74;
import com.github.megatronking.netbare.ufc7b.ufc70.ufc76;
import com.github.megatronking.netbare.ufc7b.ufc77;
import com.github.megatronking.netbare.ufc7b.ufc79;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.utils.Logger;
import com.torrorio.ufc70.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class CacheWriter implements com.github.megatronking.netbare.ufc7b.ufc73 {

    private final File dir;
    private OutputStream output;
    /**
     * Set by either close handler; after that openFile never opens a stream again, so later frames
     * are not written.
     */
    private boolean closed;

    private CacheWriter(File dir) {
        this.dir = dir;
    }

    public static com.github.megatronking.netbare.ufc7b.ufc74 forDirectory(File dir) {
        return () -> create(dir);
    }

    private static com.github.megatronking.netbare.ufc7b.ufc73 create(File dir) {
        return new CacheWriter(dir);
    }

    /**
     * Opens the output at most once per writer, and only when a .root marker file exists in the
     * app cache directory. If the marker is missing, the directory can't be made or opening fails,
     * output stays null and writeFrame skips every frame.
     */
    private void openFile(String dirName, String fileName) {
        if (output != null || closed) {
            return;
        }
        File rootMarkFile = new File(App.getInstance().getCacheDir(), ".root");
        if (!rootMarkFile.exists()) {
            return;
        }
        File dir = new File(this.dir, dirName);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return;
            }
        }
        // FileOutputStream truncates any existing file with this name, so a second writer for the
        // same names starts the file over.
        File file = new File(dir, "ws_" + fileName + ".wscy");
        try {
            output = new FileOutputStream(file);
        } catch (IOException e) {
            Logger.error(e);
        }
    }

    @Override
    public void ﱰ(com.github.megatronking.netbare.ufc71.ufc70_2 httpRequest, ufc7c data) {
        ufc77 request = (ufc77) httpRequest;
        ufc72 frame = (ufc72) data;
        openFile(request.ﱱ.ﱳ(), request.ﱱ.ﱰ());
        // Type codes match FrameDecoder: 0x01 text, 0x02 binary, 0x03 ping, 0x04 pong, 0x05 close.
        // A frame of none of the listed classes is not written but is still passed to ﱱ.
        if (frame instanceof ufc73) {
            writeFrame(frame.ﱰ(), true, 0x03);
        } else if (frame instanceof ufc74) {
            writeFrame(frame.ﱰ(), true, 0x04);
        } else if (frame instanceof ufc76) {
            writeText(((ufc76) frame).ﱰ, true);
        } else if (frame instanceof ufc70_2) {
            writeFrame(frame.ﱰ(), true, 0x02);
        } else if (frame instanceof ufc71_2) {
            writeFrame(frame.ﱰ(), true, 0x05);
        }
        request.ﱱ(frame);
    }

    @Override
    public void ﱰ(com.github.megatronking.netbare.ufc71.ufc71_2 httpResponse, ufc7c data) {
        ufc79 response = (ufc79) httpResponse;
        ufc72 frame = (ufc72) data;
        openFile(response.ﱱ.ﱳ(), response.ﱱ.ﱰ());
        // Same mapping as the request handler, but the record gets direction byte 0x02 (server).
        if (frame instanceof ufc73) {
            writeFrame(frame.ﱰ(), false, 0x03);
        } else if (frame instanceof ufc74) {
            writeFrame(frame.ﱰ(), false, 0x04);
        } else if (frame instanceof ufc76) {
            writeText(((ufc76) frame).ﱰ, false);
        } else if (frame instanceof ufc70_2) {
            writeFrame(frame.ﱰ(), false, 0x02);
        } else if (frame instanceof ufc71_2) {
            writeFrame(frame.ﱰ(), false, 0x05);
        }
        response.ﱱ(frame);
    }

    private void writeText(String text, boolean fromClient) {
        // String.getBytes uses the platform default charset, the same one FrameDecoder uses to
        // turn type 0x01 payloads back into text.
        writeFrame(ByteBuffer.wrap(text.getBytes()), fromClient, 0x01);
    }

    private void writeFrame(ByteBuffer buffer, boolean fromClient, int type) {
        if (output == null) {
            return;
        }
        try {
            // Record layout: direction byte, one byte giving the length of the decimal millisecond
            // timestamp, its ASCII digits, type byte, four-byte big-endian payload length,
            // payload. A 300-byte ping from the server with a 13-digit timestamp is 02, 0D, the
            // digits, 03, 00 00 01 2C, then the 300 bytes.
            int length = buffer.remaining();
            output.write(fromClient ? 0x01 : 0x02);
            byte[] timeBytes = String.valueOf(System.currentTimeMillis()).getBytes();
            output.write(timeBytes.length);
            output.write(timeBytes);
            output.write(type);
            // write(int) keeps only the low 8 bits, so each shift emits one byte of the length,
            // most significant first.
            output.write(length >> 24);
            output.write(length >> 16);
            output.write(length >> 8);
            output.write(length);
            // Reads the backing array from the buffer's position without moving that position, so
            // the buffer must be array-backed.
            output.write(buffer.array(), buffer.position(), buffer.remaining());
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void ﱰ(ufc84 request) {
        IoUtils.closeQuietly(output);
        output = null;
        closed = true;
    }

    @Override
    public void ﱰ(ufc85 response) {
        IoUtils.closeQuietly(output);
        output = null;
        closed = true;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the IOException leaves writeFrame unwrapped. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e); no value is
        // ever returned.
        throw (T) thrown;
    }

}
