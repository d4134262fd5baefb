package com.torrorio.httpcanary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.torrorio.ufc70.util.CollectionUtils;

import java.util.ArrayList;

/**
 * Which servers the record list shows: an empty or null list accepts every host, ip or port.
 * Stored as JSON in filter labels and passed between screens as a Parcelable.
 */
public class ServerFilterOptions implements Parcelable {

    public ArrayList<String> hosts;
    public ArrayList<String> ips;
    public ArrayList<Integer> ports;

    public static ServerFilterOptions defaultOptions() {
        return new ServerFilterOptions();
    }

    public ServerFilterOptions() {
    }

    @SuppressWarnings("unchecked")
    private ServerFilterOptions(Parcel in) {
        hosts = in.createStringArrayList();
        ips = in.createStringArrayList();
        ports = in.readArrayList(Integer.class.getClassLoader());
    }

    /** True when nothing is filtered out. */
    public boolean isDefault() {
        return CollectionUtils.isEmpty(hosts) && CollectionUtils.isEmpty(ips)
                && CollectionUtils.isEmpty(ports);
    }

    public static final Creator<ServerFilterOptions> CREATOR = new Creator<ServerFilterOptions>() {
        @Override
        public ServerFilterOptions createFromParcel(Parcel source) {
            return new ServerFilterOptions(source);
        }

        @Override
        public ServerFilterOptions[] newArray(int size) {
            return new ServerFilterOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(hosts);
        dest.writeStringList(ips);
        dest.writeList(ports);
    }
}
