/*
 * Holds a named, timestamped filter preset that can be stored through greenDAO and passed between
 * Android components as a Parcelable. It carries server-level and HTTP-level filter options, and
 * createHttpFilterLabel builds one with protocol 0 and HTTP options only. The two nested
 * converters turn each options object to and from a JSON string through App.getSharedState(), so
 * the options can sit in a text column. The parcel constructor reads the fields in exactly the
 * order writeToParcel writes them.
 */
package com.torrorio.httpcanary.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.model.HttpFilterOptions;
import com.torrorio.httpcanary.model.ServerFilterOptions;

import org.greenrobot.greendao.converter.PropertyConverter;

public class FilterLabel implements Parcelable {

    /**
     * Required by Parcelable; unpacking delegates to the private Parcel constructor.
     */
    public static final Creator<FilterLabel> CREATOR = new Creator<FilterLabel>() {
        @Override
        public FilterLabel createFromParcel(Parcel in) {
            return new FilterLabel(in);
        }

        @Override
        public FilterLabel[] newArray(int size) {
            return new FilterLabel[size];
        }
    };

    /**
     * The result has a null id, timestamp 0 and no server options; it counts as valid only when
     * options is not null.
     */
    public static FilterLabel createHttpFilterLabel(String name, HttpFilterOptions options) {
        FilterLabel label = new FilterLabel();
        label.setProtocol(0);
        label.setName(name);
        label.setHttpFilterOptions(options);
        return label;
    }

    public static final class ServerFilterOptionsConverter implements PropertyConverter<ServerFilterOptions, String> {
        @Override
        public ServerFilterOptions convertToEntityProperty(String str) {
            // A NULL column maps back to null; any other value is parsed as JSON into
            // ServerFilterOptions.
            return str == null ? null : App.getSharedState().fromJson(str, ServerFilterOptions.class);
        }

        @Override
        public String convertToDatabaseValue(ServerFilterOptions serverFilterOptions) {
            // The returned JSON text is what the database column stores.
            return App.getSharedState().toJson(serverFilterOptions);
        }
    }

    public static final class HttpFilterOptionsConverter implements PropertyConverter<HttpFilterOptions, String> {
        @Override
        public HttpFilterOptions convertToEntityProperty(String str) {
            // Mirrors the server converter: NULL stays null and anything else is parsed into
            // HttpFilterOptions.
            return str == null ? null : App.getSharedState().fromJson(str, HttpFilterOptions.class);
        }

        @Override
        public String convertToDatabaseValue(HttpFilterOptions httpFilterOptions) {
            return App.getSharedState().toJson(httpFilterOptions);
        }
    }

    /**
     * Boxed so a label that has not been saved yet can have a null id.
     */
    private Long id;
    private String name;
    private long timestamp;
    private int protocol;
    private ServerFilterOptions serverFilterOptions;
    private HttpFilterOptions httpFilterOptions;

    public FilterLabel() {
    }

    public FilterLabel(Long id, String name, long timestamp, int protocol, ServerFilterOptions serverFilterOptions, HttpFilterOptions httpFilterOptions) {
        this.id = id;
        this.name = name;
        this.timestamp = timestamp;
        this.protocol = protocol;
        this.serverFilterOptions = serverFilterOptions;
        this.httpFilterOptions = httpFilterOptions;
    }

    private FilterLabel(Parcel in) {
        // readValue pairs with writeValue in writeToParcel, so a null id survives the round trip.
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        timestamp = in.readLong();
        protocol = in.readInt();
        // Both option types are read as Parcelables, so their order here must match the two
        // writeParcelable calls.
        serverFilterOptions = in.readParcelable(ServerFilterOptions.class.getClassLoader());
        httpFilterOptions = in.readParcelable(HttpFilterOptions.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public HttpFilterOptions getHttpFilterOptions() {
        return httpFilterOptions;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getProtocol() {
        return protocol;
    }

    public ServerFilterOptions getServerFilterOptions() {
        return serverFilterOptions;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isValid() {
        // A label needs at least one kind of options; for example, createHttpFilterLabel("x",
        // null) yields an invalid label.
        return serverFilterOptions != null || httpFilterOptions != null;
    }

    public void setHttpFilterOptions(HttpFilterOptions httpFilterOptions) {
        this.httpFilterOptions = httpFilterOptions;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setServerFilterOptions(ServerFilterOptions serverFilterOptions) {
        this.serverFilterOptions = serverFilterOptions;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, name, timestamp, protocol, server options, HTTP options must match the
        // Parcel constructor, or the fields are read into the wrong places.
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeLong(timestamp);
        dest.writeInt(protocol);
        dest.writeParcelable(serverFilterOptions, flags);
        dest.writeParcelable(httpFilterOptions, flags);
    }
}
