package com.torrorio.httpcanary.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A connection failure the VPN device met: the remote address (host or ip, maybe with ":port"),
 * the app's uid, when, the exception, and its kind: 1 SSL handshake, 2 non-blocking, 3 not
 * connected, 4 rejected, 5 protocol, 6 peer cancelled, any other unknown.
 */
public final class NetException implements Parcelable {

    public final String address;
    public final int uid;
    public final long timestamp;
    public final Throwable exception;
    private final int type;

    public NetException(String address, int uid, int type, Throwable exception) {
        this(address, uid, System.currentTimeMillis(), type, exception);
    }

    private NetException(String address, int uid, long timestamp, int type, Throwable exception) {
        this.address = address;
        this.uid = uid;
        this.timestamp = timestamp;
        this.type = type;
        this.exception = exception;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeInt(uid);
        dest.writeLong(timestamp);
        dest.writeInt(type);
        dest.writeSerializable(exception);
    }

    public static final Creator<NetException> CREATOR = new Creator<NetException>() {
        @Override
        public NetException createFromParcel(Parcel in) {
            return new NetException(in.readString(), in.readInt(), in.readLong(), in.readInt(),
                    (Throwable) in.readSerializable());
        }

        @Override
        public NetException[] newArray(int size) {
            return new NetException[size];
        }
    };
}
