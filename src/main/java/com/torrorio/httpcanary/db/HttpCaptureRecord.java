/*
 * Holds one captured HTTP exchange: request and response metadata, both header lists, and for each
 * side a file path plus offset used to reach its stored body. A record moves between Android
 * components as a Parcel, where writeToParcel, the private Parcel constructor and readFromParcel
 * must all use the same field order. It is stored through the nested converters, which turn enums
 * into their names and header lists into JSON. It is exported by save, which writes JSON summaries
 * built by getReqSaveRecord and getResSaveRecord and then copies and extracts the body files.
 * equals and hashCode use only sessionId, while unique() returns the url instead.
 */
package com.torrorio.httpcanary.db;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.http.HttpProtocol;
import com.github.megatronking.netbare.http.packet.HttpHeader;
import com.google.gson.reflect.TypeToken;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.capture.CaptureRecord;
import com.torrorio.httpcanary.model.ContentInfo;
import com.torrorio.httpcanary.model.HttpReqSaveRecord;
import com.torrorio.httpcanary.model.HttpResSaveRecord;
import com.torrorio.httpcanary.model.MediaType;
import com.torrorio.httpcanary.model.MimeType;
import com.torrorio.httpcanary.ui.dialog.action.file.BodyExporter;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.DateFormatter;
import com.torrorio.ufc70.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class HttpCaptureRecord implements CaptureRecord, Parcelable {
    /**
     * Constants for the status field: a capture still in progress, finished, or failed.
     */
    public static final int STATUS_PROCESSING = 0;
    public static final int STATUS_COMPLETE = 1;
    public static final int STATUS_FAILED = 2;
    /**
     * Header names compared with equalsIgnoreCase, so "content-type" and "COOKIE" match too.
     */
    private static final String
            HEAD_CONTENT_TYPE = "Content-Type",
            TAG_COOKIE = "Cookie";

    /**
     * The only field used by equals and hashCode, so two records with the same session id are
     * equal even if every other field differs.
     */
    private String sessionId;
    private int status;
    private String app;
    private String url;
    private String host;
    private String remoteIp;
    private int remotePort;
    /**
     * Formatted as "yyyy-MM-dd HH:mm:ss" in both save records; duration is written with an "ms"
     * suffix there, so it is treated as milliseconds.
     */
    private long time;
    private long duration;

    /**
     * Response status code; 0 makes getStatusLine return null, 204 makes hasResponseBody false,
     * and 101 is the precondition for isWebSocket.
     */
    private int code;
    private String message;
    private boolean injected;
    /**
     * Either list may be null; every reader here checks for null or empty before iterating.
     */
    private List<Entry> reqHeaders, resHeaders;

    private HttpMethod method;
    private HttpProtocol reqProtocol;
    private HttpProtocol resProtocol;
    /**
     * Offsets handed to BodyExporter.exportBody together with reqFilePath or resFilePath when save
     * extracts each body.
     */
    private int reqBodyOffset, resBodyOffset;
    private String reqFilePath, resFilePath;

    public HttpCaptureRecord() {
    }

    /**
     * Stores both header lists by reference, so later changes to the caller's lists show up in
     * this record; copyFrom copies them instead.
     */
    public HttpCaptureRecord(String sessionId, int status, String app, String url, String host,
                             String remoteIp, int remotePort, long time, long duration,
                             int code, String message, boolean injected,
                             List<Entry> reqHeaders, List<Entry> resHeaders,
                             HttpMethod method, HttpProtocol reqProtocol,
                             HttpProtocol resProtocol, int reqBodyOffset,
                             int resBodyOffset, String reqFilePath, String resFilePath) {
        this.sessionId = sessionId;
        this.status = status;
        this.app = app;
        this.url = url;
        this.host = host;
        this.remoteIp = remoteIp;
        this.remotePort = remotePort;
        this.time = time;
        this.duration = duration;
        this.code = code;
        this.message = message;
        this.injected = injected;
        this.reqHeaders = reqHeaders;
        this.resHeaders = resHeaders;
        this.method = method;
        this.reqProtocol = reqProtocol;
        this.resProtocol = resProtocol;
        this.reqBodyOffset = reqBodyOffset;
        this.resBodyOffset = resBodyOffset;
        this.reqFilePath = reqFilePath;
        this.resFilePath = resFilePath;
    }

    public void copyFrom(HttpCaptureRecord record) {
        sessionId = record.sessionId;
        status = record.status;
        app = record.app;
        url = record.url;
        host = record.host;
        remoteIp = record.remoteIp;
        remotePort = record.remotePort;
        time = record.time;
        duration = record.duration;
        code = record.code;
        message = record.message;
        injected = record.injected;
        // Copies the list into a new ArrayList so that adding or removing entries on the source no
        // longer affects this record; the Entry objects themselves are still shared.
        reqHeaders = record.reqHeaders != null
                ? new ArrayList<>(record.reqHeaders) : null;
        resHeaders = record.resHeaders != null
                ? new ArrayList<>(record.resHeaders) : null;
        method = record.method;
        reqProtocol = record.reqProtocol;
        resProtocol = record.resProtocol;
        reqBodyOffset = record.reqBodyOffset;
        resBodyOffset = record.resBodyOffset;
        reqFilePath = record.reqFilePath;
        resFilePath = record.resFilePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(/* Nullable */ Object o) {
        if (this == o) return true;
        if (!(o instanceof HttpCaptureRecord)) return false;
        HttpCaptureRecord record = (HttpCaptureRecord) o;
        // Matches hashCode below, which also hashes only sessionId, so records are usable as
        // HashMap or HashSet keys by session.
        return sessionId.equals(record.sessionId);
    }

    @Override
    public String getApp() {
        return app;
    }

    public int getCode() {
        return code;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String getHost() {
        return host;
    }

    public boolean getInjected() {
        return injected;
    }

    public String getMessage() {
        return message;
    }

    public HttpMethod getMethod() {
        return method;
    }

    @Override
    public String getRemoteIp() {
        return remoteIp;
    }

    @Override
    public int getRemotePort() {
        return remotePort;
    }

    public int getReqBodyOffset() {
        return reqBodyOffset;
    }

    public String getReqFilePath() {
        return reqFilePath;
    }

    public List<Entry> getReqHeaders() {
        return reqHeaders;
    }

    public HttpProtocol getReqProtocol() {
        // Falls back to HTTP_1_1 when no request protocol was recorded; getReqSaveRecord reads the
        // field directly and so can still write a null protocol.
        return reqProtocol != null ? reqProtocol : HttpProtocol.HTTP_1_1;
    }

    public HttpReqSaveRecord getReqSaveRecord() {
        HttpReqSaveRecord record = new HttpReqSaveRecord();
        record.sessionId = sessionId;
        record.app = app;
        record.remoteIp = remoteIp;
        record.remotePort = remotePort;
        record.method = method;
        // Uses the raw field rather than getReqProtocol, so an unknown protocol is saved as null
        // instead of the default.
        record.protocol = reqProtocol != null ? reqProtocol.toString() : null;
        record.url = url;
        // Headers are only copied when present; otherwise record.headers keeps whatever default
        // HttpReqSaveRecord gives it.
        if (!CollectionUtils.isEmpty(reqHeaders)) {
            // LinkedHashMap keeps header order; a repeated name overwrites the earlier value but
            // keeps the first position, e.g. Accept: a then Accept: b saves only Accept: b.
            record.headers = new LinkedHashMap<>();
            for (HttpHeader header : reqHeaders) {
                record.headers.put(header.name, header.value);
            }
        }
        record.time = DateFormatter.format("yyyy-MM-dd HH:mm:ss", time);
        record.duration = duration + "ms";
        return record;
    }

    /**
     * Builds a request line such as GET /path HTTP/1.1 by removing the scheme and authority from
     * url, leaving only the path and query.
     */
    public String getRequestLine() {
        if (method == null || getReqProtocol() == null || url == null) {
            return null;
        }

        String q = null;
        String scheme = Uri.parse(url).getScheme();
        if (url.startsWith(scheme + "://" + host + ":" + remotePort)) {
            q = url.substring((scheme + "://" + host + ":" + remotePort).length());
        } else if (url.startsWith(scheme + "://" + remoteIp + ":" + remotePort)) {
            q = url.substring((scheme + "://" + remoteIp + ":" + remotePort).length());
        } else if (url.startsWith(scheme + "://" + host)) {
            q = url.substring((scheme + "://" + host).length());
        } else if (url.startsWith(scheme + "://" + remoteIp)) {
            q = url.substring((scheme + "://" + remoteIp).length());
        }

        if (TextUtils.isEmpty(q)) {
            q = "/";
        }

        // Covers a remainder that starts with a query, e.g. "?a=1" becomes "/?a=1".
        if (!q.startsWith("/")) {
            q = "/" + q;
        }
        return method + " " + q + " " + getReqProtocol();
    }

    public MimeType getRequestMimeType() {
        if (CollectionUtils.isEmpty(reqHeaders)) {
            return null;
        }
        String value = null;
        // Only the first Content-Type header counts. If there is none, value stays null and
        // MediaType.parse decides the result.
        for (Entry entry : reqHeaders) {
            if (HEAD_CONTENT_TYPE.equalsIgnoreCase(entry.name)) {
                value = entry.value;
                break;
            }
        }

        // A parse result of null yields a null MimeType, the same as having no headers.
        MediaType mediaType = MediaType.parse(value);
        return mediaType != null ? mediaType.mimeType() : null;
    }

    public int getResBodyOffset() {
        return resBodyOffset;
    }

    public String getResFilePath() {
        return resFilePath;
    }

    public List<Entry> getResHeaders() {
        return resHeaders;
    }

    public HttpProtocol getResProtocol() {
        return resProtocol;
    }

    public HttpResSaveRecord getResSaveRecord() {
        HttpResSaveRecord record = new HttpResSaveRecord();
        record.sessionId = sessionId;
        record.app = app;
        record.remoteIp = remoteIp;
        record.remotePort = remotePort;
        record.protocol = resProtocol != null ? resProtocol.toString() : null;
        record.code = code;
        record.message = message;
        // Same folding as the request: ordered map, and for a duplicate name the last value wins.
        if (!CollectionUtils.isEmpty(resHeaders)) {
            record.headers = new LinkedHashMap<>();
            for (HttpHeader header : resHeaders) {
                record.headers.put(header.name, header.value);
            }
        }
        record.time = DateFormatter.format("yyyy-MM-dd HH:mm:ss", time);
        record.duration = duration + "ms";
        return record;
    }

    public MimeType getResponseMimeType() {
        if (CollectionUtils.isEmpty(resHeaders)) {
            return null;
        }
        String value = null;
        for (Entry entry : resHeaders) {
            if (HEAD_CONTENT_TYPE.equalsIgnoreCase(entry.name)) {
                value = entry.value;
                break;
            }
        }

        MediaType mediaType = MediaType.parse(value);
        return mediaType != null ? mediaType.mimeType() : null;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusLine() {
        // Returns null until a response is known, meaning code is still 0 or no protocol was
        // recorded.
        if (code == 0 || resProtocol == null) {
            return null;
        }
        // Example: protocol HTTP/1.1, code 404, message "Not Found" gives "HTTP/1.1 404 Not
        // Found"; an empty message gives "HTTP/1.1 404" with no trailing space.
        return resProtocol + " " + code + (TextUtils.isEmpty(message) ? "" : (" " + message));
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getType() {
        return 0;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only request headers are searched; Set-Cookie in the response does not count.
     */
    public boolean hasCookie() {
        if (CollectionUtils.isEmpty(reqHeaders)) {
            return false;
        }
        for (Entry header : reqHeaders) {
            if (TAG_COOKIE.equalsIgnoreCase(header.name)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasResponseBody() {
        // Only code 204 counts as having no body; any other code, including 0 before a response
        // arrives, returns true.
        return code != 204;
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionId);
    }

    /**
     * Requires a 101 response plus any response header whose value is "websocket" ignoring case,
     * whatever its name, e.g. Upgrade: WebSocket.
     */
    public boolean isWebSocket() {
        if (code != 101) {
            return false;
        }
        if (resHeaders == null || resHeaders.isEmpty()) {
            return false;
        }

        for (HttpHeader header : resHeaders) {
            if ("websocket".equalsIgnoreCase(header.value)) {
                return true;
            }
        }
        return false;
    }

    public boolean mayHaveRequestBody() {
        return HttpMethod.permitsRequestBody(method);
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; the body is identical to
     * the private Parcel constructor, and the two must change together.
     */
    public void readFromParcel(Parcel in) {
        this.sessionId = in.readString();
        this.status = in.readInt();
        this.app = in.readString();
        this.url = in.readString();
        this.host = in.readString();
        this.remoteIp = in.readString();
        this.remotePort = in.readInt();
        this.time = in.readLong();
        this.duration = in.readLong();
        this.code = in.readInt();
        this.message = in.readString();
        this.injected = in.readByte() != 0;
        this.reqHeaders = in.createTypedArrayList(Entry.CREATOR);
        this.resHeaders = in.createTypedArrayList(Entry.CREATOR);
        int tmpMethod = in.readInt();
        // -1 stands for null; any other value is an enum ordinal, so reordering HttpMethod or
        // HttpProtocol constants would change what an existing parcel decodes to.
        this.method = tmpMethod == -1 ? null : HttpMethod.values()[tmpMethod];
        int tmpReqProtocol = in.readInt();
        this.reqProtocol = tmpReqProtocol == -1 ? null : HttpProtocol.values()[tmpReqProtocol];
        int tmpResProtocol = in.readInt();
        this.resProtocol = tmpResProtocol == -1 ? null : HttpProtocol.values()[tmpResProtocol];
        this.reqBodyOffset = in.readInt();
        this.resBodyOffset = in.readInt();
        this.reqFilePath = in.readString();
        this.resFilePath = in.readString();
    }

    @Override
    public boolean save(File outDir) {
        try {
            // Writes the JSON summaries first, so they exist in outDir even if a body export later
            // fails.
            FileUtils.writeString(new File(outDir, "request.json").getPath(), getReqSaveRecord().toString());
            FileUtils.writeString(new File(outDir, "response.json").getPath(), getResSaveRecord().toString());

            File reqBodyFile = new File(reqFilePath);
            // A missing or zero-length body file is skipped and does not count as a failure.
            if (reqBodyFile.exists() && reqBodyFile.length() > 0) {
                // Copies the whole raw file as request.hcy, then exportBody writes the extracted
                // body starting from reqBodyOffset, using the content info parsed from the
                // headers.
                FileUtils.copy(reqBodyFile, new File(outDir, "request.hcy"));
                if (!BodyExporter.exportBody(outDir, reqFilePath, reqBodyOffset,
                        ContentInfo.parse(reqHeaders), "request_body")) {
                    // A failed request export stops here, so the response body is not copied or
                    // exported at all.
                    return false;
                }
            }

            File resBodyFile = new File(resFilePath);
            if (resBodyFile.exists() && resBodyFile.length() > 0) {
                FileUtils.copy(resBodyFile, new File(outDir, "response.hcy"));
                // With a response body, the overall result is the result of this export; without
                // one, control falls through to true.
                return BodyExporter.exportBody(outDir, resFilePath, resBodyOffset,
                        ContentInfo.parse(resHeaders), "response_body");
            }
        } catch (IOException ignored) {
            // Any IOException from writing or copying counts as a failed save; files already
            // written stay in outDir.
            return false;
        }
        return true;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setHost(/* Nullable */ String host) {
        this.host = host;
    }

    public void setInjected(boolean injected) {
        this.injected = injected;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public void setRemoteIp(String ip) {
        this.remoteIp = ip;
    }

    public void setRemotePort(int port) {
        this.remotePort = port;
    }

    public void setReqBodyOffset(int offset) {
        this.reqBodyOffset = offset;
    }

    public void setReqFilePath(String path) {
        this.reqFilePath = path;
    }

    public void setReqHeaders(List<Entry> headers) {
        this.reqHeaders = headers;
    }

    public void setReqProtocol(HttpProtocol protocol) {
        this.reqProtocol = protocol;
    }

    public void setResBodyOffset(int offset) {
        this.resBodyOffset = offset;
    }

    public void setResFilePath(String path) {
        this.resFilePath = path;
    }

    public void setResHeaders(List<Entry> headers) {
        this.resHeaders = headers;
    }

    public void setResProtocol(HttpProtocol protocol) {
        this.resProtocol = protocol;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String unique() {
        // Keyed by url, unlike equals, so two sessions for the same URL share a unique() value
        // while remaining unequal.
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sessionId);
        dest.writeInt(this.status);
        dest.writeString(this.app);
        dest.writeString(this.url);
        dest.writeString(this.host);
        dest.writeString(this.remoteIp);
        dest.writeInt(this.remotePort);
        dest.writeLong(this.time);
        dest.writeLong(this.duration);
        dest.writeInt(this.code);
        dest.writeString(this.message);
        // The boolean is written as a byte of 1 or 0, and the readers map any non-zero byte back
        // to true.
        dest.writeByte(this.injected ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.reqHeaders);
        dest.writeTypedList(this.resHeaders);
        // Writes ordinals with -1 for null, the encoding the readers decode.
        dest.writeInt(this.method == null ? -1 : this.method.ordinal());
        dest.writeInt(this.reqProtocol == null ? -1 : this.reqProtocol.ordinal());
        dest.writeInt(this.resProtocol == null ? -1 : this.resProtocol.ordinal());
        dest.writeInt(this.reqBodyOffset);
        dest.writeInt(this.resBodyOffset);
        dest.writeString(this.reqFilePath);
        dest.writeString(this.resFilePath);
    }

    /**
     * Used only by CREATOR; it mirrors readFromParcel field for field.
     */
    private HttpCaptureRecord(Parcel in) {
        this.sessionId = in.readString();
        this.status = in.readInt();
        this.app = in.readString();
        this.url = in.readString();
        this.host = in.readString();
        this.remoteIp = in.readString();
        this.remotePort = in.readInt();
        this.time = in.readLong();
        this.duration = in.readLong();
        this.code = in.readInt();
        this.message = in.readString();
        this.injected = in.readByte() != 0;
        this.reqHeaders = in.createTypedArrayList(Entry.CREATOR);
        this.resHeaders = in.createTypedArrayList(Entry.CREATOR);
        int tmpMethod = in.readInt();
        this.method = tmpMethod == -1 ? null : HttpMethod.values()[tmpMethod];
        int tmpReqProtocol = in.readInt();
        this.reqProtocol = tmpReqProtocol == -1 ? null : HttpProtocol.values()[tmpReqProtocol];
        int tmpResProtocol = in.readInt();
        this.resProtocol = tmpResProtocol == -1 ? null : HttpProtocol.values()[tmpResProtocol];
        this.reqBodyOffset = in.readInt();
        this.resBodyOffset = in.readInt();
        this.reqFilePath = in.readString();
        this.resFilePath = in.readString();
    }

    public static final Parcelable.Creator<HttpCaptureRecord> CREATOR = new Parcelable.Creator<HttpCaptureRecord>() {
        @Override
        public HttpCaptureRecord createFromParcel(Parcel source) {
            return new HttpCaptureRecord(source);
        }

        @Override
        public HttpCaptureRecord[] newArray(int size) {
            return new HttpCaptureRecord[size];
        }
    };

    /**
     * A header with an index counting earlier headers of the same name in one list, so repeated
     * headers such as several Set-Cookie lines stay distinct.
     */
    public static class Entry extends HttpHeader implements Parcelable {
        public int index;

        public Entry() {
            // Builds an empty entry with null name and value and index 0.
            this(null, null);
        }

        public Entry(String name, String value) {
            this(name, value, 0);
        }

        public Entry(String name, String value, int index) {
            super(name, value);
            this.index = index;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The HttpHeader fields are written first and index last; Entry(Parcel) calls
            // super(in) before reading index to keep the same order.
            super.writeToParcel(dest, flags);
            dest.writeInt(this.index);
        }

        protected Entry(Parcel in) {
            super(in);
            this.index = in.readInt();
        }

        public static final Parcelable.Creator<Entry> CREATOR = new Parcelable.Creator<Entry>() {
            @Override
            public Entry createFromParcel(Parcel source) {
                return new Entry(source);
            }

            @Override
            public Entry[] newArray(int size) {
                return new Entry[size];
            }
        };

        /**
         * Never returns null: a null or empty input gives a new empty list.
         */
        public static List<Entry> convert(/* Nullable */ List<HttpHeader> headers) {
            List<Entry> result = new ArrayList<>();
            if (CollectionUtils.isEmpty(headers)) {
                return result;
            }
            // Counts earlier occurrences of each exact name. Example: Set-Cookie a, Host h,
            // Set-Cookie b gives indexes 0, 0, 1; names are compared case-sensitively, so
            // "set-cookie" would start again at 0.
            Map<String, Integer> map = new HashMap<>();
            for (HttpHeader header : headers) {
                Integer index = map.get(header.name);
                index = index == null ? 0 : index + 1;
                result.add(new Entry(header.name, header.value, index));
                map.put(header.name, index);
            }
            return result;
        }
    }

    public static class HttpProtocolConverter {

        /**
         * Stores the constant's name rather than its ordinal, so stored rows survive reordering
         * the enum but not renaming a constant.
         */
        public String convertToDatabaseValue(HttpProtocol protocol) {
            return protocol.name();
        }

        public HttpProtocol convertToEntityProperty(String databaseValue) {
            // A null column maps back to null; a name with no matching constant makes valueOf
            // throw IllegalArgumentException.
            if (databaseValue == null) {
                return null;
            }
            return HttpProtocol.valueOf(databaseValue);
        }
    }

    public static class HttpMethodConverter {

        public String convertToDatabaseValue(HttpMethod method) {
            return method.name();
        }

        public HttpMethod convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            return HttpMethod.valueOf(databaseValue);
        }
    }

    public static class HttpHeaderConverter {

        public String convertToDatabaseValue(List<HttpCaptureRecord.Entry> headers) {
            // Each Entry, index included, becomes JSON through the object returned by
            // App.getSharedState().
            return App.getSharedState().toJson(headers);
        }

        public List<HttpCaptureRecord.Entry> convertToEntityProperty(/* Nullable */ String headers) {
            if (headers == null) {
                return null;
            }
            // The anonymous TypeToken subclass keeps the generic type List<Entry>, so Gson builds
            // Entry elements rather than generic maps.
            TypeToken<List<Entry>> typeToken = new TypeToken<List<HttpCaptureRecord.Entry>>() {
            };
            return App.getSharedState().fromJson(headers, typeToken.getType());
        }
    }
}
