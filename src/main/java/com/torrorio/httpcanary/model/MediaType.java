package com.torrorio.httpcanary.model;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Content-Type value ("type/subtype; name=value..."), read through OkHttp's parser.
 */
public final class MediaType {

    private final okhttp3.MediaType type;

    private MediaType(okhttp3.MediaType type) {
        this.type = type;
    }

    /** Null for null or malformed text. */
    public static MediaType parse(String text) {
        okhttp3.MediaType type = text == null ? null : okhttp3.MediaType.parse(text.trim());
        return type == null ? null : new MediaType(type);
    }

    public String type() {
        return type.type();
    }

    public String subtype() {
        return type.subtype();
    }

    /** The declared charset, or null when there is none or it is not supported. */
    public Charset charset() {
        return type.charset();
    }

    public MimeType mimeType() {
        return MimeType.parse(type() + "/" + subtype());
    }

    /** The value of a parameter, unquoted, or null. */
    String parameter(String name) {
        Matcher m = Pattern.compile(";\\s*" + name + "=(\"([^\"]*)\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE)
                .matcher(type.toString());
        return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
    }

    @Override
    public String toString() {
        return type.toString();
    }
}
