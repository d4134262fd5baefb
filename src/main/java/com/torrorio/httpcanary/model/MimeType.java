package com.torrorio.httpcanary.model;

/**
 * The content types the app tells apart, each with its MIME type, file extension and whether the
 * content page can preview it.
 */
public enum MimeType {

    PNG("image/png", ".png", true),
    JPEG("image/jpeg", ".jpeg", true),
    JPG("image/jpg", ".jpg", true),
    WEBP("image/webp", ".webp", true),
    GIF("image/gif", ".gif", true),
    BMP("image/bmp", ".bmp", true),
    SVG("image/svg+xml", ".svg", false),
    AAC("audio/aac", ".aac", true),
    X_AAC("audio/x-aac", ".aac", true),
    MP3("audio/mp3", ".mp3", true),
    MP4A("audio/mp4", ".m4a", true),
    MPEG_AUDIO("audio/mpeg", ".mp3", true),
    OGA("audio/ogg", ".oga", true),
    WAV("audio/wav", ".wav", true),
    WAVE("audio/wave", ".wav", true),
    X_WAV("audio/x-wav", ".wav", true),
    FLAC("audio/flac", ".flac", false),
    APE("audio/ape", ".ape", false),
    WEBM_AUDIO("audio/webm", ".webm", true),
    OPUS("audio/opus", ".opus", true),
    M3U8("application/vnd.apple.mpegurl", ".m3u8", true),
    MKV("video/x-matroska", ".mkv", true),
    RMVB("application/vnd.rn-realmedia-vbr", ".rmvb", true),
    AVI("video/x-msvideo", ".avi", true),
    MPEG_VIDEO("video/mpeg", ".mpeg", true),
    MP4("video/mp4", ".mp4", true),
    WMV("video/x-ms-wmv", ".wmv", true),
    MOV("video/quicktime", ".mov", true),
    FLV("video/x-flv", ".flv", true),
    WEBM_VIDEO("video/webm", ".webm", true),
    ZIP("application/zip", ".zip", false),
    RAR("application/x-rar-compressed", ".rar", false),
    GZIP("application/x-gzip", ".gz", true),
    SEVEN_Z("application/x-7z-compressed", ".7z", false),
    BINARY("application/octet-stream", ".bin", false),
    CSS("text/css", ".css", false),
    CSV("text/csv", ".csv", false),
    FORM("application/x-www-form-urlencoded", ".txt", true),
    MULTI_FORM("multipart/form-data", "", false),
    GRPC("application/grpc", ".bin", false),
    HTML("text/html", ".html", false),
    JSON("application/json", ".json", true),
    JSON2("text/json", ".json", true),
    PDF("application/pdf", ".pdf", false),
    JAVASCRIPT("application/javascript", ".js", false),
    JAVASCRIPT2("text/javascript", ".js", false),
    TEXT("text/plain", ".txt", true),
    XML("text/xml", ".xml", false),
    UNKNOWN("", "", false);

    private final String mimeType;
    private final String extension;
    private final boolean preview;

    MimeType(String mimeType, String extension, boolean preview) {
        this.mimeType = mimeType;
        this.extension = extension;
        this.preview = preview;
    }

    public String mineType() {
        return mimeType;
    }

    /** The file extension with its dot, or "" when there is none. */
    public String extension() {
        return extension;
    }

    public boolean isSupportPreview() {
        return preview;
    }

    /** The type of a MIME type or of a constant's name, ignoring case; UNKNOWN for anything else. */
    public static MimeType parse(String text) {
        for (MimeType type : values()) {
            if (type != UNKNOWN && (type.mimeType.equalsIgnoreCase(text) || type.name().equalsIgnoreCase(text))) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
