/*
 * Maps MIME type strings to a fixed set of short content-type keys and builds an icon for each
 * key: either a bundled drawable or a bold white text drawable. Two static maps are shared by
 * every method: one from MIME type to key, and one from key to a display alias. initMap fills them
 * lazily from preferences, or from built-in defaults, on the first synchronized call to
 * createTypes or getIcon(Context, MimeType). createTypes turns the maps into an editable list with
 * one IconContentType per key, and update writes such a list back into both maps and saves them as
 * JSON. Instances are Parcelable, writing and reading name, alias and types in that order.
 */
package com.torrorio.httpcanary.model;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;

import com.google.gson.reflect.TypeToken;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.StringDecryptor;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.widget.EnlargedDrawable;
import com.torrorio.httpcanary.widget.TextDrawable;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One editable entry: a content-type key, its display alias, and the MIME types mapped to it.
 */
public class IconContentType implements Parcelable {
    /**
     * Content-type key, such as "image"; it is also the value the private getIcon switches on.
     */
    public String name;
    /**
     * Display label taken from the alias map; null when that map has no entry for the key.
     */
    public String alias;
    /**
     * MIME type strings whose map value equals name; left null rather than empty when none match,
     * so readers must check for null.
     */
    public List<String> types;

    /**
     * Used only by createType; other instances come from the parcel constructor through CREATOR.
     */
    private IconContentType() {
    }

    /**
     * Reads fields in the order writeToParcel writes them, so changing one order without the other
     * shifts the values into the wrong fields.
     */
    private IconContentType(Parcel in) {
        name = in.readString();
        alias = in.readString();
        types = in.createStringArrayList();
    }

    /**
     * The text size starts from the R.dimen.icon_text_size pixel size, which
     * TypedValue.applyDimension converts with the drawable's display metrics; the colour is opaque
     * white (0xffffffff) and the typeface is bold.
     */
    private static Drawable createTextDrawable(Context context, String text) {
        TextDrawable textDrawable = new EnlargedDrawable(context);
        // A null label becomes an empty string, so the drawable never holds null text when its
        // layout is updated.
        textDrawable.text = text == null ? "" : text;
        textDrawable.updateLayout();
        textDrawable.setTextColor(ColorStateList.valueOf(0xffffffff));
        textDrawable.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                context.getResources().getDimensionPixelSize(R.dimen.icon_text_size),
                textDrawable.resources.getDisplayMetrics()));
        textDrawable.setTypeface(Typeface.DEFAULT_BOLD);
        return textDrawable;
    }

    /**
     * Returns null when the maps are not loaded. The alias is a direct lookup, but the MIME types
     * are found by scanning every entry of the MIME map for values equal to name. For example,
     * with the default maps, createType("json") collects the JSON and JSON2 MIME strings in
     * HashMap iteration order, which is unspecified.
     */
    private static IconContentType createType(String name) {
        if (sContentTypeMap == null || sContentTypeAliasMap == null) {
            return null;
        }

        IconContentType type = new IconContentType();
        type.name = name;
        type.alias = sContentTypeAliasMap.get(name);
        for (Map.Entry<String, String> entry : sContentTypeMap.entrySet()) {
            if (TextUtils.equals(name, entry.getValue())) {
                if (type.types == null) {
                    type.types = new ArrayList<>();
                }
                type.types.add(entry.getKey());
            }
        }
        return type;
    }

    /**
     * Loads the maps on first use and returns null if preferences are unavailable; otherwise it
     * returns 30 entries in this fixed order. A key with no alias and no MIME types still gets an
     * entry, with alias and types left null. Because each createType call scans the whole MIME
     * map, this costs 30 scans.
     */
    public synchronized static List<IconContentType> createTypes() {
        if (sContentTypeMap == null || sContentTypeAliasMap == null) {
            initMap();
        }
        if (sContentTypeMap == null || sContentTypeAliasMap == null) {
            return null;
        }
        List<IconContentType> types = new ArrayList<>();
        types.add(createType(TYPE_IMAGE));
        types.add(createType(TYPE_AUDIO));
        types.add(createType(TYPE_VIDEO));
        types.add(createType(TYPE_JSON));
        types.add(createType(TYPE_ARCHIVE));
        types.add(createType(TYPE_BINARY));
        types.add(createType(TYPE_CSS));
        types.add(createType(TYPE_D));
        types.add(createType(TYPE_E));
        types.add(createType(TYPE_FORM));
        types.add(createType(TYPE_GRPC));
        types.add(createType(TYPE_HTML));
        types.add(createType(TYPE_I));
        types.add(createType(TYPE_JAVASCRIPT));
        types.add(createType(TYPE_K));
        types.add(createType(TYPE_L));
        types.add(createType(TYPE_M));
        types.add(createType(TYPE_N));
        types.add(createType(TYPE_O));
        types.add(createType(TYPE_PDF));
        types.add(createType(TYPE_Q));
        types.add(createType(TYPE_R));
        types.add(createType(TYPE_S));
        types.add(createType(TYPE_TEXT));
        types.add(createType(TYPE_U));
        types.add(createType(TYPE_V));
        types.add(createType(TYPE_W));
        types.add(createType(TYPE_XML));
        types.add(createType(TYPE_Y));
        types.add(createType(TYPE_Z));
        return types;
    }

    /**
     * Needs only name, so it works even before the static maps are loaded.
     */
    public Drawable getIcon(Context context) {
        return getIcon(name, context);
    }

    /**
     * Null is returned for a null MIME type, for unloaded maps, for a MIME type with no mapping,
     * or for a key with no icon case. For example, MimeType.PNG maps to "image" in the defaults,
     * which yields ic_image_white_24dp.
     */
    public synchronized static Drawable getIcon(Context context, MimeType mimeType) {
        if (mimeType == null) {
            return null;
        }

        if (sContentTypeMap == null || sContentTypeAliasMap == null) {
            initMap();
        }
        if (sContentTypeMap == null || sContentTypeAliasMap == null) {
            return null;
        }
        String contentType = sContentTypeMap.get(mimeType.mineType());
        if (contentType != null) {
            return getIcon(contentType, context);
        }
        return null;
    }

    /**
     * The keys image, audio, video and json use bundled drawables. Each other listed key draws the
     * text that StringDecryptor.decrypt returns for its label constant, and unknown keys give
     * null.
     */
    private static Drawable getIcon(String contentType, Context context) {
        if (contentType == null) {
            return null;
        }
        // A String switch compares by equals, so keys read back from the preferences JSON match
        // the constants by value.
        switch (contentType) {
            case TYPE_IMAGE:
                return context.getResources().getDrawable(R.drawable.ic_image_white_24dp);
            case TYPE_AUDIO:
                return context.getResources().getDrawable(R.drawable.ic_music_white_24dp);
            case TYPE_VIDEO:
                return context.getResources().getDrawable(R.drawable.ic_video_white_24dp);
            case TYPE_JSON:
                return context.getResources().getDrawable(R.drawable.ic_json_white_24dp);
            case TYPE_ARCHIVE:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_ARCHIVE));
            case TYPE_BINARY:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_BINARY));
            case TYPE_CSS:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_CSS));
            case TYPE_D:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_D));
            case TYPE_E:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_E));
            case TYPE_FORM:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_FORM));
            case TYPE_GRPC:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_GRPC));
            case TYPE_HTML:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_HTML));
            case TYPE_I:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_I));
            case TYPE_JAVASCRIPT:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_JAVASCRIPT));
            case TYPE_K:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_K));
            case TYPE_L:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_L));
            case TYPE_M:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_M));
            case TYPE_N:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_N));
            case TYPE_O:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_O));
            case TYPE_PDF:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_PDF));
            case TYPE_Q:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_Q));
            case TYPE_R:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_R));
            case TYPE_S:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_S));
            case TYPE_TEXT:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_TEXT));
            case TYPE_U:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_U));
            case TYPE_V:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_V));
            case TYPE_W:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_W));
            case TYPE_XML:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_XML));
            case TYPE_Y:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_Y));
            case TYPE_Z:
                return createTextDrawable(context, StringDecryptor.decrypt(LABEL_Z));
            default:
                return null;
        }
    }

    /**
     * If preferences are null, it returns without assigning anything, so both maps stay null and
     * every public caller returns null or does nothing. Each map is then loaded independently: a
     * stored JSON string is used when present, otherwise the built-in defaults.
     */
    private static void initMap() {
        SettingsStore preferences = AppConfig.getPreferences();
        if (preferences == null) {
            return;
        }
        // On the first run without the upgraded flag, both stored maps are discarded and the flag
        // is set. commit is synchronous, so the getString calls below already see the removed
        // values and rebuild the defaults.
        if (!preferences.getBoolean("icon_content_types_upgraded", false)) {
            preferences.remove("icon_content_types")
                    .remove("icon_content_types_alias")
                    .putBoolean("icon_content_types_upgraded", true)
                    .commit();
        }
        // A missing or empty stored value falls back to the default MIME map.
        String types = preferences.getString("icon_content_types");
        if (TextUtils.isEmpty(types)) {
            // Several MIME types share each key. Keys that get no entries here end up with null
            // types in createType.
            Map<String, String> typesMap = new HashMap<>();
            typesMap.put(MimeType.PNG.mineType(), TYPE_IMAGE);
            typesMap.put(MimeType.JPEG.mineType(), TYPE_IMAGE);
            typesMap.put(MimeType.JPG.mineType(), TYPE_IMAGE);
            typesMap.put(MimeType.WEBP.mineType(), TYPE_IMAGE);
            typesMap.put(MimeType.GIF.mineType(), TYPE_IMAGE);
            typesMap.put(MimeType.BMP.mineType(), TYPE_IMAGE);
            typesMap.put(MimeType.SVG.mineType(), TYPE_IMAGE);
            typesMap.put(MimeType.AAC.mineType(), TYPE_AUDIO);
            typesMap.put(MimeType.X_AAC.mineType(), TYPE_AUDIO);
            typesMap.put(MimeType.MP3.mineType(), TYPE_AUDIO);
            typesMap.put(MimeType.MP4A.mineType(), TYPE_AUDIO);
            typesMap.put(MimeType.MPEG_AUDIO.mineType(), TYPE_AUDIO);
            typesMap.put(MimeType.OGA.mineType(), TYPE_AUDIO);
            typesMap.put(MimeType.WAV.mineType(), TYPE_AUDIO);
            typesMap.put(MimeType.WAVE.mineType(), TYPE_AUDIO);
            typesMap.put(MimeType.X_WAV.mineType(), TYPE_AUDIO);
            typesMap.put(MimeType.FLAC.mineType(), TYPE_AUDIO);
            typesMap.put(MimeType.APE.mineType(), TYPE_AUDIO);
            typesMap.put(MimeType.WEBM_AUDIO.mineType(), TYPE_AUDIO);
            typesMap.put(MimeType.OPUS.mineType(), TYPE_AUDIO);
            typesMap.put(MimeType.M3U8.mineType(), TYPE_AUDIO);
            typesMap.put(MimeType.MKV.mineType(), TYPE_VIDEO);
            typesMap.put(MimeType.RMVB.mineType(), TYPE_VIDEO);
            typesMap.put(MimeType.AVI.mineType(), TYPE_VIDEO);
            typesMap.put(MimeType.MPEG_VIDEO.mineType(), TYPE_VIDEO);
            typesMap.put(MimeType.MP4.mineType(), TYPE_VIDEO);
            typesMap.put(MimeType.WMV.mineType(), TYPE_VIDEO);
            typesMap.put(MimeType.MOV.mineType(), TYPE_VIDEO);
            typesMap.put(MimeType.FLV.mineType(), TYPE_VIDEO);
            typesMap.put(MimeType.WEBM_VIDEO.mineType(), TYPE_VIDEO);
            typesMap.put(MimeType.ZIP.mineType(), TYPE_ARCHIVE);
            typesMap.put(MimeType.RAR.mineType(), TYPE_ARCHIVE);
            typesMap.put(MimeType.GZIP.mineType(), TYPE_ARCHIVE);
            typesMap.put(MimeType.SEVEN_Z.mineType(), TYPE_ARCHIVE);
            typesMap.put(MimeType.BINARY.mineType(), TYPE_BINARY);
            typesMap.put(MimeType.CSS.mineType(), TYPE_CSS);
            typesMap.put(MimeType.FORM.mineType(), TYPE_FORM);
            typesMap.put(MimeType.GRPC.mineType(), TYPE_GRPC);
            typesMap.put(MimeType.HTML.mineType(), TYPE_HTML);
            typesMap.put(MimeType.JSON.mineType(), TYPE_JSON);
            typesMap.put(MimeType.JSON2.mineType(), TYPE_JSON);
            typesMap.put(MimeType.PDF.mineType(), TYPE_PDF);
            typesMap.put(MimeType.JAVASCRIPT.mineType(), TYPE_JAVASCRIPT);
            typesMap.put(MimeType.JAVASCRIPT2.mineType(), TYPE_JAVASCRIPT);
            typesMap.put(MimeType.TEXT.mineType(), TYPE_TEXT);
            typesMap.put(MimeType.XML.mineType(), TYPE_XML);
            // If two MimeType constants return the same mineType string, the later put wins.
            sContentTypeMap = typesMap;
        } else {
            // The anonymous TypeToken subclass keeps the Map<String, String> generic type at
            // runtime, so the JSON is parsed into a map of strings.
            sContentTypeMap = App.getSharedState().fromJson(types, new TypeToken<Map<String, String>>() {

            }.getType());
        }
        String typesAlias = preferences.getString("icon_content_types_alias");
        // Default aliases come from string resources via the application context; only 14 keys get
        // one, and the rest have null aliases.
        if (TextUtils.isEmpty(typesAlias)) {
            Context context = App.getInstance();
            Map<String, String> typesAliasMap = new HashMap<>();
            typesAliasMap.put(TYPE_IMAGE, context.getString(R.string.content_type_image));
            typesAliasMap.put(TYPE_AUDIO, context.getString(R.string.content_type_audio));
            typesAliasMap.put(TYPE_VIDEO, context.getString(R.string.content_type_video));
            typesAliasMap.put(TYPE_JSON, context.getString(R.string.content_type_json));
            typesAliasMap.put(TYPE_ARCHIVE, context.getString(R.string.content_type_archive));
            typesAliasMap.put(TYPE_BINARY, context.getString(R.string.content_type_binary));
            typesAliasMap.put(TYPE_CSS, context.getString(R.string.content_type_css));
            typesAliasMap.put(TYPE_FORM, context.getString(R.string.content_type_form));
            typesAliasMap.put(TYPE_GRPC, context.getString(R.string.content_type_grpc));
            typesAliasMap.put(TYPE_HTML, context.getString(R.string.content_type_html));
            typesAliasMap.put(TYPE_PDF, context.getString(R.string.content_type_pdf));
            typesAliasMap.put(TYPE_JAVASCRIPT, context.getString(R.string.content_type_javascript));
            typesAliasMap.put(TYPE_TEXT, context.getString(R.string.content_type_text));
            typesAliasMap.put(TYPE_XML, context.getString(R.string.content_type_xml));
            sContentTypeAliasMap = typesAliasMap;
        } else {
            sContentTypeAliasMap = App.getSharedState().fromJson(typesAlias, new TypeToken<Map<String, String>>() {

            }.getType());
        }
    }

    /**
     * Does nothing unless the maps were loaded earlier by createTypes or getIcon, which is why a
     * caller needs createTypes first. Both maps are cleared in place and rebuilt from the list:
     * entries with an empty name are skipped, and an empty alias adds no alias entry. A MIME type
     * listed under two entries ends up on the later one; for example, image/png under "image" and
     * then under "a" maps to "a".
     */
    public synchronized static void update(List<IconContentType> types) {
        if (sContentTypeMap == null || sContentTypeAliasMap == null) {
            return;
        }

        sContentTypeMap.clear();
        sContentTypeAliasMap.clear();

        for (IconContentType type : types) {
            if (TextUtils.isEmpty(type.name)) {
                continue;
            }
            if (!TextUtils.isEmpty(type.alias)) {
                sContentTypeAliasMap.put(type.name, type.alias);
            }
            if (!CollectionUtils.isEmpty(type.types)) {
                for (String t : type.types) {
                    sContentTypeMap.put(t, type.name);
                }
            }
        }
        // Saves both maps as JSON under the keys initMap reads. apply writes in the background,
        // while the in-memory maps already hold the new values.
        AppConfig.getPreferences()
                .putString("icon_content_types", App.getSharedState().toJson(sContentTypeMap))
                .putString("icon_content_types_alias", App.getSharedState().toJson(sContentTypeAliasMap))
                .apply();
    }

    /**
     * The Parcelable framework needs this creator to rebuild single instances and arrays from a
     * parcel.
     */
    public static final Parcelable.Creator<IconContentType> CREATOR = new Creator<IconContentType>() {
        @Override
        public IconContentType createFromParcel(Parcel in) {
            return new IconContentType(in);
        }

        @Override
        public IconContentType[] newArray(int size) {
            return new IconContentType[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is name, alias, types, and it must match the parcel constructor.
        dest.writeString(name);
        dest.writeString(alias);
        dest.writeStringList(types);
    }

    /**
     * MIME type to content-type key; null until initMap succeeds, and accessed through the class
     * lock held by the synchronized public methods.
     */
    private static Map<String, String> sContentTypeMap;
    /**
     * Content-type key to display alias; it is loaded and cleared together with the MIME map.
     */
    private static Map<String, String> sContentTypeAliasMap;

    /**
     * These values are switch cases, map values and part of the stored JSON, so changing a value
     * orphans mappings already saved in preferences.
     */
    private static final String TYPE_IMAGE = "image";
    private static final String TYPE_AUDIO = "audio";
    private static final String TYPE_VIDEO = "video";
    private static final String TYPE_JSON = "json";
    private static final String TYPE_ARCHIVE = "a";
    private static final String TYPE_BINARY = "b";
    private static final String TYPE_CSS = "c";
    private static final String TYPE_FORM = "f";
    private static final String TYPE_GRPC = "g";
    private static final String TYPE_HTML = "h";
    private static final String TYPE_JAVASCRIPT = "j";
    private static final String TYPE_PDF = "p";
    private static final String TYPE_TEXT = "t";
    private static final String TYPE_XML = "x";
    private static final String TYPE_D = "d";
    private static final String TYPE_E = "e";
    private static final String TYPE_I = "i";
    private static final String TYPE_K = "k";
    private static final String TYPE_L = "l";
    private static final String TYPE_M = "m";
    private static final String TYPE_N = "n";
    private static final String TYPE_O = "o";
    private static final String TYPE_Q = "q";
    private static final String TYPE_R = "r";
    private static final String TYPE_S = "s";
    private static final String TYPE_U = "u";
    private static final String TYPE_V = "v";
    private static final String TYPE_W = "w";
    private static final String TYPE_Y = "y";
    private static final String TYPE_Z = "z";

    // Encrypted icon labels, decoded with StringDecryptor before drawing
    private static final String LABEL_ARCHIVE = "wA==";
    private static final String LABEL_BINARY = "ww==";
    private static final String LABEL_CSS = "wg==";
    private static final String LABEL_D = "xQ==";
    private static final String LABEL_E = "xA==";
    private static final String LABEL_FORM = "xw==";
    private static final String LABEL_GRPC = "xg==";
    private static final String LABEL_HTML = "yQ==";
    private static final String LABEL_I = "yA==";
    private static final String LABEL_JAVASCRIPT = "yw==";
    private static final String LABEL_K = "yg==";
    private static final String LABEL_L = "zQ==";
    private static final String LABEL_M = "zA==";
    private static final String LABEL_N = "zw==";
    private static final String LABEL_O = "zg==";
    private static final String LABEL_PDF = "0Q==";
    private static final String LABEL_Q = "0A==";
    private static final String LABEL_R = "0w==";
    private static final String LABEL_S = "0g==";
    private static final String LABEL_TEXT = "1Q==";
    private static final String LABEL_U = "1A==";
    private static final String LABEL_V = "1w==";
    private static final String LABEL_W = "1g==";
    private static final String LABEL_XML = "2Q==";
    private static final String LABEL_Y = "2A==";
    private static final String LABEL_Z = "2w==";
}
