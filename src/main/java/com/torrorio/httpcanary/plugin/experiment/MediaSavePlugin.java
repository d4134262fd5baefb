/*
 * Saves HTTP response bodies whose Content-Type maps to a known extension into files under a
 * per-plugin storage directory. The constructor prepares the directory and the stream map only
 * when read-external-storage permission is held. sniffResponse opens one file per matching
 * response, keyed by the string ufc88.ﱰ() returns. onInjectResponseBodyPacket appends each body
 * packet to that file, and onResponseFinished closes and drops it, so a body is written only if
 * sniffResponse accepted the response first.
 */
package com.torrorio.httpcanary.plugin.experiment;

import android.Manifest;
import android.text.TextUtils;

import com.github.megatronking.netbare.http.packet.HttpHeader;
import com.github.megatronking.netbare.http.packet.ufc71_2;
import com.github.megatronking.netbare.http.ufc7c;
import com.github.megatronking.netbare.http.ufc88;
import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.ufc70.util.PermissionUtils;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.model.MediaType;
import com.torrorio.httpcanary.model.MimeType;
import com.torrorio.httpcanary.plugin.AbstractLegacyHttpPlugin;
import com.torrorio.httpcanary.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class MediaSavePlugin extends AbstractLegacyHttpPlugin {

    /**
     * Null when the permission is missing or the directory cannot be created; sniffResponse then
     * declines every response.
     */
    private File mDir;
    /**
     * Open file streams keyed by the ﱰ() string: added in sniffResponse and removed in
     * onResponseFinished. Null without permission.
     */
    private Map<String/*id*/, OutputStream> mOutputs;
    /**
     * Table from MIME type to file extension, supplied by the subclass.
     */
    private final Map<MimeType, String/*ext*/> mTypes;

    MediaSavePlugin(String pluginId, Map<MimeType, String> types) {
        super(pluginId);
        mTypes = types;
        if (PermissionUtils.hasPermission(App.getInstance(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // name() is called from this constructor, so a subclass's name() must not rely on its
            // own fields; VideoDownloader gives plugins/VideoDownloader under STORAGE_DIR.
            mDir = new File(AppConfig.STORAGE_DIR, "plugins/" + name());
            // If the directory is missing and mkdirs fails, mDir is nulled, which turns off
            // saving.
            if (!mDir.exists() && !mDir.mkdirs()) {
                mDir = null;
            }
            mOutputs = new HashMap<>();
        }
    }

    /**
     * Checks the Content-Type values in order and returns the extension of the first one whose
     * parsed MIME type is in mTypes. Empty or unparseable values are skipped, and an empty list or
     * no match gives null.
     */
    private String findExtensionName(List<HttpHeader> contentType) {
        for (HttpHeader header : contentType) {
            if (TextUtils.isEmpty(header.value)) {
                continue;
            }
            MediaType mediaType = MediaType.parse(header.value);
            if (mediaType == null) {
                continue;
            }
            String ext = mTypes.get(mediaType.mimeType());
            if (ext != null) {
                return ext;
            }
        }
        return null;
    }

    @Override
    public void onInjectResponseBodyPacket(ufc88 responseHeader,
                                              ufc71_2 packet, ufc7c chain) {
        OutputStream output = mOutputs.get(responseHeader.ﱰ());
        if (output != null) {
            ByteBuffer buffer = packet.ﱰ();
            try {
                // Writes the bytes between the buffer's position and limit; a failed write is only
                // logged, and the packet still goes down the chain.
                output.write(buffer.array(), buffer.position(), buffer.remaining());
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        // Every packet is passed on whether or not it was saved, so saving never alters the
        // traffic.
        super.onInjectResponseBodyPacket(responseHeader, packet, chain);
    }

    @Override
    public void onResponseFinished(ufc88 responseHeaderChunk) {
        // The finished response's stream is closed and removed from the map.
        // Without storage permission there are no outputs.
        if (mOutputs != null) {
            OutputStream output = mOutputs.remove(responseHeaderChunk.ﱰ());
            if (output != null) {
                IoUtils.closeQuietly(output);
            }
        }
        super.onResponseFinished(responseHeaderChunk);
    }

    @Override
    public boolean sniffResponse(ufc88 responseHeader) {
        if (mDir == null) {
            return false;
        }
        // Several Content-Type headers may be present; findExtensionName picks the first one that
        // matches.
        List<HttpHeader> contentType = responseHeader.ﱰ("Content-Type");
        String ext = findExtensionName(contentType);
        if (ext != null) {
            // The file is named after the current time in milliseconds plus the extension, for
            // example 1712.mp4 for a 1712 ms reading.
            File saveFile = new File(mDir, System.currentTimeMillis() + "." + ext);
            try {
                FileOutputStream output = new FileOutputStream(saveFile);
                mOutputs.put(responseHeader.ﱰ(), output);
            } catch (IOException e){
                // If the file cannot be opened the response is declined, so no body packets are
                // routed for saving.
                return false;
            }
        }
        // True exactly when an extension matched and its file was opened.
        return ext != null;
    }
}
