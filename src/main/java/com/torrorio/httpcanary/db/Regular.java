package com.torrorio.httpcanary.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One body replacement rule: match is replaced by replacement, as a regular expression when regex
 * is set, else literally. Stored in its own table and, as JSON, inside HttpStaticInjector.
 */
public class Regular implements Parcelable {

    public Long id;
    public String name;
    public boolean regex;
    public String match;
    public String replacement;

    public Regular() {
    }

    public Regular(Long id, String name, boolean regex, String match, String replacement) {
        this.id = id;
        this.name = name;
        this.regex = regex;
        this.match = match;
        this.replacement = replacement;
    }

    private Regular(Parcel in) {
        this((Long) in.readValue(Long.class.getClassLoader()), in.readString(), in.readByte() != 0,
                in.readString(), in.readString());
    }

    public static final Creator<Regular> CREATOR = new Creator<Regular>() {
        @Override
        public Regular createFromParcel(Parcel source) {
            return new Regular(source);
        }

        @Override
        public Regular[] newArray(int size) {
            return new Regular[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /** The order here is the one the Parcel constructor reads. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeByte(regex ? (byte) 1 : (byte) 0);
        dest.writeString(match);
        dest.writeString(replacement);
    }

}
