package com.torrorio.httpcanary.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.http.HttpProtocol;
import com.torrorio.ufc70.util.CollectionUtils;

import java.util.ArrayList;

/**
 * Which HTTP records the record list shows. An empty or null list accepts everything; httpType
 * 0 accepts any url, 1 only http:// and 2 only https://; cookies are header names and keyword is
 * looked for in the url. Stored as JSON in filter labels and passed between screens as a
 * Parcelable.
 */
public class HttpFilterOptions implements Parcelable {

    public ArrayList<HttpProtocol> protocols;
    public ArrayList<HttpMethod> methods;
    public int httpType;
    public ArrayList<Integer> statusCodes;
    public ArrayList<MimeType> reqMimeTypes;
    public ArrayList<MimeType> resMimeTypes;
    public ArrayList<String> cookies;
    public String keyword;

    public static HttpFilterOptions defaultOptions() {
        return new HttpFilterOptions();
    }

    public HttpFilterOptions() {
    }

    @SuppressWarnings("unchecked")
    private HttpFilterOptions(Parcel in) {
        ClassLoader loader = HttpFilterOptions.class.getClassLoader();
        protocols = in.readArrayList(loader);
        methods = in.readArrayList(loader);
        httpType = in.readInt();
        statusCodes = in.readArrayList(loader);
        reqMimeTypes = in.readArrayList(loader);
        resMimeTypes = in.readArrayList(loader);
        cookies = in.createStringArrayList();
        keyword = in.readString();
    }

    /** True when nothing is filtered out. */
    public boolean isDefault() {
        return CollectionUtils.isEmpty(protocols) && CollectionUtils.isEmpty(methods)
                && httpType == 0 && CollectionUtils.isEmpty(statusCodes)
                && CollectionUtils.isEmpty(reqMimeTypes) && CollectionUtils.isEmpty(resMimeTypes)
                && CollectionUtils.isEmpty(cookies) && TextUtils.isEmpty(keyword);
    }

    public static final Creator<HttpFilterOptions> CREATOR = new Creator<HttpFilterOptions>() {
        @Override
        public HttpFilterOptions createFromParcel(Parcel source) {
            return new HttpFilterOptions(source);
        }

        @Override
        public HttpFilterOptions[] newArray(int size) {
            return new HttpFilterOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /** The order here is the one the Parcel constructor reads. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(protocols);
        dest.writeList(methods);
        dest.writeInt(httpType);
        dest.writeList(statusCodes);
        dest.writeList(reqMimeTypes);
        dest.writeList(resMimeTypes);
        dest.writeStringList(cookies);
        dest.writeString(keyword);
    }
}
