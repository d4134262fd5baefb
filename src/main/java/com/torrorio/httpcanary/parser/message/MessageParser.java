package com.torrorio.httpcanary.parser.message;

import com.github.megatronking.netbare.http.packet.HttpHeader;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.io.BodyInputStream;
import com.torrorio.httpcanary.model.ContentInfo;
import com.torrorio.ufc70.util.IoUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Reads an HTTP record's stored request and response files (the raw message: head, then body at
 * the record's body offset) into a MessageListener. A side without a file is skipped.
 */
public final class MessageParser {

    private static final byte[] NOTHING = new byte[0];

    private MessageParser() {
    }

    public static void parse(HttpCaptureRecord record, MessageListener listener) {
        parse(true, record.getTime(), record.getReqFilePath(), record.getReqBodyOffset(),
                record.getReqHeaders(), listener);
        parse(false, record.getTime() + record.getDuration(), record.getResFilePath(),
                record.getResBodyOffset(), record.getResHeaders(), listener);
    }

    private static void parse(boolean isClient, long time, String path, int bodyOffset,
                              List<? extends HttpHeader> headers, MessageListener listener) {
        if (path == null || !new File(path).isFile()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] head = new byte[bodyOffset];
            new DataInputStream(in).readFully(head);
            String[] lines = new String(head, StandardCharsets.UTF_8).split("\r\n");
            listener.onNameLine(isClient, time, lines[0]);
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].isEmpty()) {
                    listener.onHeaderLine(isClient, time, lines[i].getBytes(StandardCharsets.UTF_8).length + 2, lines[i]);
                }
            }
        } catch (IOException e) {
            return;
        } finally {
            IoUtils.closeQuietly(in);
        }
        InputStream body = null;
        try {
            body = new BodyInputStream(new FileInputStream(path), ContentInfo.parse(headers), bodyOffset);
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = fill(body, buffer)) > 0) {
                listener.onBodyChunk(isClient, time, Arrays.copyOf(buffer, n));
            }
            listener.onBodyDone(isClient, time, NOTHING);
        } catch (IOException e) {
            listener.onBodyEnd(isClient, time, NOTHING);
        } finally {
            IoUtils.closeQuietly(body);
        }
    }

    /** Reads until the buffer is full or the stream ends, so a match rarely spans two chunks. */
    private static int fill(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        int n;
        while (total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) != -1) {
            total += n;
        }
        return total;
    }
}
