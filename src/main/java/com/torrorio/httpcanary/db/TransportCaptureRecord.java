package com.torrorio.httpcanary.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.megatronking.netbare.ip.Protocol;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.cache.DecodeListener;
import com.torrorio.httpcanary.cache.StreamDecoder;
import com.torrorio.httpcanary.capture.CaptureRecord;
import com.torrorio.ufc70.util.DateFormatter;
import com.torrorio.ufc70.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Capture record for one TCP or UDP connection that is not HTTP. cachePath names the raw stream
 * cache (the layout cache.FileCacheWriter writes); security tells that it starts with a TLS
 * handshake. Identity is the sessionId.
 */
public class TransportCaptureRecord implements Parcelable, CaptureRecord {

    private String sessionId;
    private String app;
    private String host;
    private String remoteIp;
    private int remotePort;
    private long time;
    private Protocol protocol;
    private String cachePath;
    private boolean security;
    private boolean injected;

    public TransportCaptureRecord() {
    }

    public TransportCaptureRecord(String sessionId, String app, String host, String remoteIp,
                                  int remotePort, long time, Protocol protocol, String cachePath,
                                  boolean security, boolean injected) {
        this.sessionId = sessionId;
        this.app = app;
        this.host = host;
        this.remoteIp = remoteIp;
        this.remotePort = remotePort;
        this.time = time;
        this.protocol = protocol;
        this.cachePath = cachePath;
        this.security = security;
        this.injected = injected;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof TransportCaptureRecord
                && Objects.equals(sessionId, ((TransportCaptureRecord) o).sessionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionId);
    }

    @Override
    public int getType() {
        return 2;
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
    public int getRemotePort() {
        return remotePort;
    }

    @Override
    public long getTime() {
        return time;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public String getCachePath() {
        return cachePath;
    }

    public boolean getSecurity() {
        return security;
    }

    public boolean getInjected() {
        return injected;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public void setSecurity(boolean security) {
        this.security = security;
    }

    public void setInjected(boolean injected) {
        this.injected = injected;
    }

    /** The remote end, as "ip:port". */
    @Override
    public String unique() {
        return remoteIp + ":" + remotePort;
    }

    @Override
    public boolean save(File dir) {
        return save(dir, true);
    }

    /**
     * Writes transport.json and copies the raw cache to transport.hcy; with saveMessages, each
     * non-empty message body is also written as N.bin, numbered from 0 in stream order. Returns
     * false at the first failure.
     */
    public boolean save(File dir, boolean saveMessages) {
        SaveRecord saveRecord = new SaveRecord();
        saveRecord.sessionId = sessionId;
        saveRecord.app = app;
        saveRecord.host = host;
        saveRecord.remoteIp = remoteIp;
        saveRecord.remotePort = remotePort;
        saveRecord.protocol = protocol != null ? protocol.name() : null;
        saveRecord.time = DateFormatter.format("yyyy-MM-dd HH:mm:ss", time);
        if (!FileUtils.writeString(new File(dir, "transport.json").getPath(),
                App.getSharedState().toJson(saveRecord))) {
            return false;
        }
        try {
            FileUtils.copy(new File(cachePath), new File(dir, "transport.hcy"));
            if (!saveMessages) {
                return true;
            }
            AtomicBoolean status = new AtomicBoolean(true);
            try (FileInputStream is = new FileInputStream(cachePath)) {
                StreamDecoder decoder = new StreamDecoder();
                decoder.decode(is, new DecodeListener() {
                    private int index;

                    @Override
                    public void onTarget(String ip, int port) {
                    }

                    @Override
                    public void onMessage(boolean request, long time, byte[] body) {
                        int i = index++;
                        if (body.length > 0 && !FileUtils.writeBytes(
                                new File(dir, i + ".bin").getPath(), body, false)) {
                            status.set(false);
                            decoder.stopped = true;
                        }
                    }
                });
            }
            return status.get();
        } catch (IOException e) {
            return false;
        }
    }

    /** What transport.json holds. */
    static final class SaveRecord {
        String sessionId;
        String app;
        String host;
        String remoteIp;
        int remotePort;
        String protocol;
        String time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The order here is the one the Parcel constructor reads; a null protocol travels as -1. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeString(app);
        dest.writeString(host);
        dest.writeString(remoteIp);
        dest.writeInt(remotePort);
        dest.writeLong(time);
        dest.writeInt(protocol == null ? -1 : protocol.ordinal());
        dest.writeString(cachePath);
        dest.writeByte((byte) (security ? 1 : 0));
        dest.writeByte((byte) (injected ? 1 : 0));
    }

    private TransportCaptureRecord(Parcel in) {
        sessionId = in.readString();
        app = in.readString();
        host = in.readString();
        remoteIp = in.readString();
        remotePort = in.readInt();
        time = in.readLong();
        int tmpProtocol = in.readInt();
        protocol = tmpProtocol == -1 ? null : Protocol.values()[tmpProtocol];
        cachePath = in.readString();
        security = in.readByte() != 0;
        injected = in.readByte() != 0;
    }

    public static final Creator<TransportCaptureRecord> CREATOR = new Creator<TransportCaptureRecord>() {
        @Override
        public TransportCaptureRecord createFromParcel(Parcel source) {
            return new TransportCaptureRecord(source);
        }

        @Override
        public TransportCaptureRecord[] newArray(int size) {
            return new TransportCaptureRecord[size];
        }
    };

}
