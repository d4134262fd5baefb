/*
 * Holds one mutable key and value string pair that can pass between Android components as a
 * Parcelable; CREATOR restores it by reading the two strings back in the order writeToParcel wrote
 * them.
 */
package com.torrorio.httpcanary.ui.action;

import android.os.Parcel;
import android.os.Parcelable;

public final class RewriteKeyValue2 implements Parcelable {
    public String key;
    public String value;

    /**
     * Reads key before value; this order must stay in step with writeToParcel or the fields come
     * back swapped.
     */
    private RewriteKeyValue2(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
    }

    RewriteKeyValue2(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static final Creator<RewriteKeyValue2> CREATOR = new Creator<RewriteKeyValue2>() {
        @Override
        public RewriteKeyValue2 createFromParcel(Parcel source) {
            return new RewriteKeyValue2(source);
        }

        @Override
        public RewriteKeyValue2[] newArray(int size) {
            return new RewriteKeyValue2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
    }
}
