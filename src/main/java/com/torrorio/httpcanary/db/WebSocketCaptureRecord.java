/*
 * Holds one captured WebSocket session's metadata and the path of its cached raw frame stream; it
 * moves between processes as a Parcelable and is stored by WebSocketCaptureRecordDao. The save
 * methods export a session into a directory in three steps: a JSON summary built by getSaveRecord,
 * a byte copy of the cache file, and optionally one file per frame produced by a FrameDecoder
 * listener. Equality and hashing use sessionId alone, so two records with the same id but
 * different other fields compare equal.
 */
package com.torrorio.httpcanary.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.torrorio.httpcanary.capture.CaptureRecord;
import com.torrorio.httpcanary.model.WebSocketSaveRecord;
import com.torrorio.httpcanary.websocket.FrameDecoder;
import com.torrorio.httpcanary.websocket.FrameListener;
import com.torrorio.httpcanary.utils.Logger;
import com.torrorio.ufc70.util.DateFormatter;
import com.torrorio.ufc70.util.FileUtils;
import com.torrorio.ufc70.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class WebSocketCaptureRecord implements Parcelable, CaptureRecord {
    /**
     * Identity of the record: equals, hashCode, the DAO primary key and the exported summary all
     * use it.
     */
    private String sessionId;

    private String httpId;
    private String app;
    private String host;
    private String url;
    private String remoteIp;
    private int remotePort;
    private long time;
    /**
     * Path of the raw captured frame stream; save copies it and, when frames are exported, decodes
     * it, so it must name a readable file by then.
     */
    private String cachePath;
    private boolean injected;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof WebSocketCaptureRecord)) {
            return false;
        }

        WebSocketCaptureRecord hcyRecord = (WebSocketCaptureRecord) o;
        return sessionId.equals(hcyRecord.sessionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionId);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getApp() {
        return app;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public String getRemoteIp() {
        return remoteIp;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getRemotePort() {
        return remotePort;
    }

    @Override
    public boolean save(File dir) {
        return save(dir, true);
    }

    /**
     * Writes into dir in a fixed order and returns false at the first failed step, leaving files
     * already written in place; with saveFrames false it stops after the raw copy and returns
     * true.
     */
    public boolean save(File dir, boolean saveFrames) {
        if (!FileUtils.writeString(new File(dir, "websocket.json").getPath(), getSaveRecord().toString())) {
            return false;
        }

        try {
            // The raw stream is copied byte for byte, so the export keeps the undecoded data even
            // when frame files are skipped or one of them fails.
            FileUtils.copy(new File(cachePath), new File(dir, "websocket.hcy"));
        } catch (IOException e) {
            return false;
        }

        if (!saveFrames) {
            return true;
        }

        FileInputStream fileInputStream;
        try {
            // A separate stream over the same cache file feeds the decoder; a missing file is
            // logged and reported as failure.
            fileInputStream = new FileInputStream(new File(cachePath));
        } catch (FileNotFoundException e) {
            Logger.error(e);
            return false;
        }

        // The callbacks cannot assign a local boolean, so the result lives in this holder; it
        // starts true and only ever flips to false.
        AtomicBoolean status = new AtomicBoolean(true);
        FrameDecoder decoder = new FrameDecoder();
        // Each callback writes one file named by a counter shared by all frame kinds, so names
        // follow decode order: text, empty ping, binary, close give 1.txt, 2.bin, 3.json. A failed
        // write sets the decoder's stopped flag to end decoding early.
        decoder.decode(fileInputStream, new FrameListener() {
            // running number that names each exported frame file
            private int index;

            @Override
            public void onText(boolean fin, long rsv, String text) {
                index ++;
                if (!FileUtils.writeString(new File(dir, index  + ".txt").getPath(), text)) {
                    status.set(false);
                    decoder.stopped = true;
                }
            }

            @Override
            public void onBinary(boolean fin, long rsv, byte[] bytes) {
                // Empty binary, ping and pong payloads produce no file and take no number, while
                // text and close frames are always written.
                if (bytes.length == 0) {
                    return;
                }

                index ++;
                if (!FileUtils.writeBytes(new File(dir, index  + ".bin").getPath(), bytes, false)) {
                    status.set(false);
                    decoder.stopped = true;
                }
            }

            @Override
            public void onClose(boolean fin, long rsv, int code, String reason) {
                index ++;
                // Code 4001 with reason done becomes an object whose "code" is 4001 and "reason"
                // is "done".
                String content = "{\n" +
                        "    \"code\": " + code + ",\n" +
                        "    \"reason\": \"" + reason + "\"\n" +
                        "}";
                if (!FileUtils.writeString(new File(dir, index  + ".json").getPath(), content)) {
                    status.set(false);
                    decoder.stopped = true;
                }
            }

            @Override
            public void onPing(boolean fin, long rsv, byte[] bytes) {
                if (bytes.length == 0) {
                    return;
                }

                index ++;
                if (!FileUtils.writeBytes(new File(dir, index  + ".ping").getPath(), bytes, false)) {
                    status.set(false);
                    decoder.stopped = true;
                }
            }

            @Override
            public void onPong(boolean fin, long rsv, byte[] bytes) {
                if (bytes.length == 0) {
                    return;
                }

                index ++;
                if (!FileUtils.writeBytes(new File(dir, index  + ".pong").getPath(), bytes, false)) {
                    status.set(false);
                    decoder.stopped = true;
                }
            }
        });
        // Closed after decode returns, whether or not decoding was stopped early.
        IoUtils.closeQuietly(fileInputStream);

        return status.get();
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public boolean getInjected() {
        return injected;
    }

    public void setInjected(boolean injected) {
        this.injected = injected;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getHttpId() {
        return httpId;
    }

    public void setHttpId(String httpId) {
        this.httpId = httpId;
    }

    public WebSocketCaptureRecord(String sessionId, String httpId, String app,
                                  String host, String url, String remoteIp, int remotePort, long time,
                                  String cachePath, boolean injected) {
        this.sessionId = sessionId;
        this.httpId = httpId;
        this.app = app;
        this.host = host;
        this.url = url;
        this.remoteIp = remoteIp;
        this.remotePort = remotePort;
        this.time = time;
        this.cachePath = cachePath;
        this.injected = injected;
    }

    public WebSocketCaptureRecord() {
    }

    /**
     * The summary holds sessionId, app, remote endpoint, host, url and time formatted as
     * yyyy-MM-dd HH:mm:ss; httpId, cachePath and injected are left out.
     */
    public WebSocketSaveRecord getSaveRecord() {
        WebSocketSaveRecord saveRecord = new WebSocketSaveRecord();
        saveRecord.sessionId = sessionId;
        saveRecord.app = app;
        saveRecord.remoteIp = remoteIp;
        saveRecord.remotePort = remotePort;
        saveRecord.host = host;
        saveRecord.url = url;
        saveRecord.time = DateFormatter.format("yyyy-MM-dd HH:mm:ss", time);
        return saveRecord;
    }

    @Override
    public String unique() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeString(httpId);
        dest.writeString(app);
        dest.writeString(host);
        dest.writeString(url);
        dest.writeString(remoteIp);
        dest.writeInt(remotePort);
        dest.writeLong(time);
        dest.writeString(cachePath);
        dest.writeByte((byte) (injected ? 1 : 0));
    }

    /**
     * Reads fields in the order writeToParcel wrote them; any non-zero byte restores injected as
     * true.
     */
    private WebSocketCaptureRecord(Parcel parcel) {
        sessionId = parcel.readString();
        httpId = parcel.readString();
        app = parcel.readString();
        host = parcel.readString();
        url = parcel.readString();
        remoteIp = parcel.readString();
        remotePort = parcel.readInt();
        time = parcel.readLong();
        cachePath = parcel.readString();
        injected = parcel.readByte() != 0;
    }

    public static final Creator<WebSocketCaptureRecord> CREATOR = new Creator<WebSocketCaptureRecord>() {
        @Override
        public WebSocketCaptureRecord createFromParcel(Parcel source) {
            return new WebSocketCaptureRecord(source);
        }

        @Override
        public WebSocketCaptureRecord[] newArray(int size) {
            return new WebSocketCaptureRecord[size];
        }
    };

}
