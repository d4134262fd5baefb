package com.torrorio.httpcanary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.megatronking.netbare.http.packet.HttpHeader;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * What a message's headers say about its body: length, type, codings and attachment name.
 */
public final class ContentInfo implements Parcelable {

    /** Content-Length, or -1 when absent or malformed. */
    public long length = -1;
    public MediaType type;
    public ContentDisposition contentDisposition;
    public List<TransferEncoding> transferEncodings = new ArrayList<>();
    public List<ContentEncoding> contentEncodings = new ArrayList<>();

    private ContentInfo() {
    }

    /** Reads the headers, names ignoring case; null for null headers. */
    public static ContentInfo parse(List<? extends HttpHeader> headers) {
        if (headers == null) {
            return null;
        }
        ContentInfo info = new ContentInfo();
        for (HttpHeader header : headers) {
            info.read(header.name, header.value);
        }
        return info;
    }

    private void read(String name, String value) {
        if (name == null || value == null) {
            return;
        }
        if (name.equalsIgnoreCase("Content-Length")) {
            try {
                length = Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                length = -1;
            }
        } else if (name.equalsIgnoreCase("Content-Type")) {
            type = MediaType.parse(value);
        } else if (name.equalsIgnoreCase("Content-Disposition")) {
            contentDisposition = new ContentDisposition(value);
        } else if (name.equalsIgnoreCase("Transfer-Encoding")) {
            transferEncodings.addAll(TransferEncoding.parse(value));
        } else if (name.equalsIgnoreCase("Content-Encoding")) {
            contentEncodings.addAll(ContentEncoding.parse(value));
        }
    }

    public Charset charset() {
        return type == null ? null : type.charset();
    }

    public MimeType mimeType() {
        return type == null ? null : type.mimeType();
    }

    public boolean isMultiPart() {
        return type != null && "multipart".equalsIgnoreCase(type.type()) && boundary() != null;
    }

    public String boundary() {
        return type == null ? null : type.parameter("boundary");
    }

    /** False only when the length is known to be zero. */
    public boolean hasContent() {
        return length != 0;
    }

    /** A Content-Disposition value; fileName is its filename parameter, or null. */
    public static final class ContentDisposition {

        public final String value;
        public final String fileName;

        ContentDisposition(String value) {
            this.value = value;
            MediaType params = MediaType.parse("x/x;" + value.substring(value.indexOf(';') + 1));
            this.fileName = params == null ? null : params.parameter("filename");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(length);
        dest.writeString(type == null ? null : type.toString());
        dest.writeString(contentDisposition == null ? null : contentDisposition.value);
        dest.writeString(transferEncodings.contains(TransferEncoding.CHUNKED) ? "chunked" : "");
        StringBuilder codings = new StringBuilder();
        for (ContentEncoding encoding : contentEncodings) {
            codings.append(encoding.name()).append(',');
        }
        dest.writeString(codings.toString());
    }

    public static final Creator<ContentInfo> CREATOR = new Creator<ContentInfo>() {
        @Override
        public ContentInfo createFromParcel(Parcel source) {
            ContentInfo info = new ContentInfo();
            info.length = source.readLong();
            info.read("Content-Type", source.readString());
            info.read("Content-Disposition", source.readString());
            info.read("Transfer-Encoding", source.readString());
            info.read("Content-Encoding", source.readString());
            return info;
        }

        @Override
        public ContentInfo[] newArray(int size) {
            return new ContentInfo[size];
        }
    };
}
