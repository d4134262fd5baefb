/*
 * Saves video responses by giving MediaSavePlugin a table of nine video MIME types and their
 * extensions, and names the save directory after the class.
 */
package com.torrorio.httpcanary.plugin.experiment;

import com.torrorio.httpcanary.model.MimeType;

import java.util.HashMap;
import java.util.Map;

public class VideoDownloader extends MediaSavePlugin {

    public VideoDownloader(String pluginId) {
        super(pluginId, createTypes());
    }

    private static Map<MimeType, String> createTypes() {
        Map<MimeType, String> types = new HashMap<>(9);
        types.put(MimeType.MKV, "mkv");
        types.put(MimeType.RMVB, "rmvb");
        types.put(MimeType.AVI, "avi");
        // MPEG_VIDEO and MP4 both save as .mp4.
        types.put(MimeType.MPEG_VIDEO, "mp4");
        types.put(MimeType.MP4, "mp4");
        types.put(MimeType.WMV, "wmv");
        types.put(MimeType.MOV, "mov");
        types.put(MimeType.FLV, "flv");
        types.put(MimeType.WEBM_VIDEO, "webm");
        return types;
    }

    @Override
    public String name() {
        // Gives "VideoDownloader"; it works when called from the MediaSavePlugin constructor
        // because it reads no fields of this class.
        return getClass().getSimpleName();
    }
}
