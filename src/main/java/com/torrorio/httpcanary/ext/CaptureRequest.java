package com.torrorio.httpcanary.ext;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.http.HttpProtocol;
import com.github.megatronking.netbare.http.packet.HttpHeader;
import com.github.megatronking.netbare.ufc72.ufc74;
import com.torrorio.httpcanary.db.HttpCaptureRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to send (replay, cURL, compose): where to, what, and the body as a stored file from
 * an offset.
 */
public final class CaptureRequest implements Parcelable, ufc74.Request {

    /** Null lets the TLS handshake (ALPN) choose. */
    public HttpProtocol protocol;
    public HttpMethod method;
    public String url;
    /** Empty or 0 to use the URL's host and port. */
    public String remoteIp;
    public int remotePort;
    public List<HttpHeader> headers = new ArrayList<>();
    public String filePath;
    public int bodyOffset;
    /** Socket read timeout, ms. */
    public int timeout = 30000;
    public String tlsVersion = "TLS";

    public CaptureRequest() {
    }

    public static CaptureRequest fromRecord(HttpCaptureRecord record) {
        CaptureRequest request = new CaptureRequest();
        request.protocol = record.getReqProtocol();
        request.method = record.getMethod();
        request.url = record.getUrl();
        request.remoteIp = record.getRemoteIp();
        request.remotePort = record.getRemotePort();
        request.headers = new ArrayList<>(record.getReqHeaders());
        request.filePath = record.getReqFilePath();
        request.bodyOffset = record.getReqBodyOffset();
        return request;
    }

    /** A new record of this request, not yet sent. */
    public HttpCaptureRecord toRecord() {
        return new HttpCaptureRecord(null, 0, null, url, getHost(), resolveRemoteIp(), resolvePort(),
                System.currentTimeMillis(), 0, 0, null, false, HttpCaptureRecord.Entry.convert(headers), null,
                method, protocol, null, bodyOffset, 0, filePath, null);
    }

    public String getHost() {
        return Uri.parse(url).getHost();
    }

    /** Path and query, "/" at least. */
    public String getRequestPath() {
        Uri uri = Uri.parse(url);
        String path = TextUtils.isEmpty(uri.getEncodedPath()) ? "/" : uri.getEncodedPath();
        return uri.getEncodedQuery() == null ? path : path + "?" + uri.getEncodedQuery();
    }

    public String resolveRemoteIp() {
        return TextUtils.isEmpty(remoteIp) ? getHost() : remoteIp;
    }

    public int resolvePort() {
        if (remotePort > 0) {
            return remotePort;
        }
        Uri uri = Uri.parse(url);
        return uri.getPort() > 0 ? uri.getPort() : "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    @Override
    public HttpMethod method() {
        return method;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public List<HttpHeader> headers() {
        return headers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(protocol == null ? -1 : protocol.ordinal());
        dest.writeInt(method == null ? -1 : method.ordinal());
        dest.writeString(url);
        dest.writeString(remoteIp);
        dest.writeInt(remotePort);
        dest.writeInt(headers.size());
        for (HttpHeader header : headers) {
            dest.writeString(header.name);
            dest.writeString(header.value);
        }
        dest.writeString(filePath);
        dest.writeInt(bodyOffset);
        dest.writeInt(timeout);
        dest.writeString(tlsVersion);
    }

    public static final Creator<CaptureRequest> CREATOR = new Creator<CaptureRequest>() {
        @Override
        public CaptureRequest createFromParcel(Parcel in) {
            CaptureRequest request = new CaptureRequest();
            int protocol = in.readInt();
            request.protocol = protocol < 0 ? null : HttpProtocol.values()[protocol];
            int method = in.readInt();
            request.method = method < 0 ? null : HttpMethod.values()[method];
            request.url = in.readString();
            request.remoteIp = in.readString();
            request.remotePort = in.readInt();
            for (int i = in.readInt(); i > 0; i--) {
                request.headers.add(new HttpHeader(in.readString(), in.readString()));
            }
            request.filePath = in.readString();
            request.bodyOffset = in.readInt();
            request.timeout = in.readInt();
            request.tlsVersion = in.readString();
            return request;
        }

        @Override
        public CaptureRequest[] newArray(int size) {
            return new CaptureRequest[size];
        }
    };
}
