/*
 * Turns a captured request into a one-line curl command string. Callers set the package-level
 * fields (extra arguments, method, headers, body file and its offset) and then call toCommand. It
 * gathers the pieces into a list in a fixed order: curl, the extra arguments, -X with the method,
 * one -H per header, an optional -d body and the quoted URL. It then joins them with single
 * spaces. Header names and values, body text and the URL are escaped for a double-quoted shell
 * argument, and the body is decoded with the charset taken from the headers.
 */
package com.torrorio.httpcanary.ext;

import android.net.Uri;

import com.github.megatronking.netbare.http.HttpMethod;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.model.MediaType;
import com.torrorio.httpcanary.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import okio.Buffer;
import okio.Okio;
import okio.Source;

public final class CurlCommand {

    private static final String HEADER_FORMAT = "-H \"%1$s:%2$s\"";
    private static final String METHOD_FORMAT = "-X %1$s";
    private static final String DATA_FORMAT = "-d \"%1$s\"";
    private static final String URL_FORMAT = "\"%1$s\"";
    private final String url;
    /**
     * Inserted as given, right after "curl" and before the method flag, with no escaping.
     */
    List<String> extraArgs;
    HttpMethod method;
    List<HttpCaptureRecord.Entry> headers = new LinkedList<>();
    File bodyFile;
    /**
     * Used as a byte offset: this many leading bytes of bodyFile are skipped and the rest becomes
     * the body.
     */
    long bodySize;

    public CurlCommand(String url) {
        this.url = url;
    }

    /**
     * Puts one space between elements and none before the first or after the last, so ["curl", "-X
     * GET"] gives "curl -X GET".
     */
    private static String join(Iterable iterable) {
        StringBuilder text = new StringBuilder();
        boolean cond = true;
        for (Object element : iterable) {
            if (cond) {
                cond = false;
            } else {
                text.append(" ");
            }
            text.append(element);
        }
        return text.toString();
    }

    /**
     * Puts a backslash before backslash, double quote, dollar and backtick, the characters a shell
     * still interprets inside double quotes, so a"b becomes a\"b; null input returns null.
     */
    private static String escape(String value) {
        if (value == null) return null;
        StringBuilder text = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '"' || c == '$' || c == '`') {
                text.append('\\');
            }
            text.append(c);
        }
        return text.toString();
    }

    /**
     * Looks through the headers in order for the first name that is exactly "Content-Type"
     * (case-sensitive) and whose value parses, and stops there; if that type has no charset, no
     * header matches, or there are no headers, the platform default charset is used.
     */
    private Charset charset() {
        if (CollectionUtils.isEmpty(headers)) return Charset.defaultCharset();
        Charset cs = null;
        for (HttpCaptureRecord.Entry header : headers) {
            if (!"Content-Type".equals(header.name)) continue;
            MediaType mediaType = MediaType.parse(header.value);
            if (mediaType != null) {
                cs = mediaType.charset();
                break;
            }
        }
        if (cs == null) {
            return Charset.defaultCharset();
        }
        return cs;
    }

    /**
     * The method must be set beforehand, because its name is read unconditionally.
     */
    public String toCommand() {
        final List<String> parts = new ArrayList<>();
        parts.add("curl");
        if (extraArgs != null) {
            parts.addAll(extraArgs);
        }
        parts.add(String.format(METHOD_FORMAT, method.name()));
        for (HttpCaptureRecord.Entry entry : headers) {
            parts.add(String.format(HEADER_FORMAT, escape(entry.name), escape(entry.value)));
        }
        // Only methods other than HEAD and GET get a -d argument, and only when a body file is
        // set.
        if (method != HttpMethod.HEAD && method != HttpMethod.GET && bodyFile != null) {
            try {
                // The limit applies to the bytes after the offset: a 40000-byte file with offset
                // 10000 leaves 30000, under 32768, so it is included. A larger remainder throws,
                // is logged, and the command is built without a body.
                if (bodyFile.length() - bodySize < 32 * 1024) {
                    Buffer buffer = new Buffer();
                    Source source = Okio.source(bodyFile);
                    try {
                        buffer.writeAll(source);
                    } finally {
                        source.close();
                    }
                    // The whole file is read into memory before the offset bytes are dropped.
                    buffer.skip(bodySize);
                    String text = buffer.readString(charset());
                    parts.add(String.format(DATA_FORMAT, escape(text)));
                } else {
                    throw new IOException("Body size is too large!");
                }
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        Uri uri = Uri.parse(url);
        Set<String> params = uri.getQueryParameterNames();
        if (!CollectionUtils.isEmpty(params)) {
            // Rebuilding the query decodes each value and appends it again through the builder,
            // which re-encodes it; all values of one name end up next to each other, so
            // a=1&b=2&a=3 comes out with both a values adjacent.
            Uri.Builder builder = uri.buildUpon().clearQuery();
            for (String name : params) {
                List<String> values = uri.getQueryParameters(name);
                if (!CollectionUtils.isEmpty(values)) {
                    for (String val : values) {
                        builder.appendQueryParameter(name, val);
                    }
                }
            }
            uri = builder.build();
        }
        parts.add(String.format(URL_FORMAT, escape(uri.toString())));
        return join(parts);
    }
}
