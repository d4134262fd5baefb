package com.torrorio.httpcanary.ui.action;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One rewrite rule for a header or query parameter named key: keep what comes (TYPE_FOLLOW),
 * remove it (TYPE_DISABLE) or set value (TYPE_CUSTOM). The TYPE values are also the positions in
 * R.array.http_header_types. index picks among repeated headers of the same name.
 */
public final class RewriteKeyValue implements Parcelable {

    public static final int TYPE_FOLLOW = 0;
    public static final int TYPE_DISABLE = 1;
    public static final int TYPE_CUSTOM = 2;

    public String key;
    public String value;
    public int type;
    public int index;

    public RewriteKeyValue(String key, String value, int type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    /** Reads in the order writeToParcel writes. */
    private RewriteKeyValue(Parcel in) {
        this(in.readString(), in.readString(), in.readInt());
        this.index = in.readInt();
    }

    public static final Creator<RewriteKeyValue> CREATOR = new Creator<RewriteKeyValue>() {
        @Override
        public RewriteKeyValue createFromParcel(Parcel source) {
            return new RewriteKeyValue(source);
        }

        @Override
        public RewriteKeyValue[] newArray(int size) {
            return new RewriteKeyValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeInt(type);
        dest.writeInt(index);
    }
}
