/*
 * Writes the raw bytes of each request and response packet to per-host files, while still passing
 * every packet along. openStreams opens the streams lazily, only while a ".root" marker file
 * exists in the cache directory. Either the ufc84 or the ufc85 callback closes them and resets
 * them to null, so the next packet opens a fresh pair. The ﱳ() value names the subdirectory and
 * the ﱰ() value the file id, and both files are checked to resolve inside the base directory.
 */
package com.torrorio.httpcanary.interceptor;

import com.github.megatronking.netbare.http.ufc7d;
import com.github.megatronking.netbare.http.ufc7e;
import com.github.megatronking.netbare.http.ufc87;
import com.github.megatronking.netbare.http.ufc89;
import com.github.megatronking.netbare.ufc71.ufc7c;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.utils.Logger;
import com.torrorio.ufc70.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class FileRecorder implements ufc7d {

    /**
     * Base directory; every output file must resolve beneath it.
     */
    private final File directory;

    /**
     * Both stay null until openStreams succeeds, and both are null again after either closing
     * callback.
     */
    private OutputStream requestStream;
    private OutputStream responseStream;

    private FileRecorder(File directory) {
        this.directory = directory;
    }

    public static ufc7e factory(File directory) {
        return () -> create(directory);
    }

    private void openStreams(String host, String id) {
        // Returns early only when both streams are open. If either is null, both are reopened;
        // FileOutputStream truncates, so files for a reused id are overwritten.
        boolean open = requestStream == null || responseStream == null;
        if (!open) {
            return;
        }
        // Recording only happens while a ".root" marker file exists in the cache directory
        File file = new File(App.getInstance().getCacheDir(), ".root");
        open = file.exists();
        if (!open) {
            return;
        }
        open = false;
        File dir = new File(directory, host);
        // Example: host "a.example" with id "5" gives directory/a.example/http_req_5.hcy and
        // http_res_5.hcy.
        File reqFile = new File(dir, "http_req_" + id + ".hcy");
        File resFile = new File(dir, "http_res_" + id + ".hcy");
        try {
            // Compares canonical paths, so a host or id containing ".." that resolves outside the
            // base opens nothing.
            if (!isInside(directory, reqFile) || !isInside(directory, resFile)) {
                return;
            }
        } catch (IOException e) {
            Logger.error(e);
            return;
        }
        // If the directory cannot be created, the streams stay null and packets pass through
        // unrecorded.
        if (dir.exists() || dir.mkdirs()) {
            open = true;
        }
        if (!open) {
            return;
        }
        try {
            requestStream = new FileOutputStream(reqFile);
            responseStream = new FileOutputStream(resFile);
        } catch (IOException e) {
            Logger.error(e);
            IoUtils.closeQuietly(requestStream);
            requestStream = null;
        }
    }

    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/data/rec2" from matching the base
        // "/data/rec".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    private static ufc7d create(File directory) {
        return new FileRecorder(directory);
    }

    @Override
    public void ﱰ(com.github.megatronking.netbare.ufc71.ufc70_2 chain, ufc7c packet) {
        ufc87 inbound = (ufc87) chain;
        com.github.megatronking.netbare.http.packet.ufc71_2 httpRequest = (com.github.megatronking.netbare.http.packet.ufc71_2) packet;

        openStreams(inbound.ﱰ().ﱳ(), inbound.ﱰ().ﱰ());
        if (requestStream != null) {
            try {
                ByteBuffer buffer = httpRequest.ﱰ();
                // Writes from the backing array without moving the buffer's position, so the
                // forwarded packet is unchanged. Each write is flushed at once.
                requestStream.write(buffer.array(), buffer.position(), buffer.remaining());
                requestStream.flush();
            } catch (IOException e) {
                // A write failure propagates unchecked, and the packet is then not forwarded.
                throw sneakyThrow(e);
            }
        }
        inbound.ﱰ(httpRequest);
    }

    @Override
    public void ﱰ(com.github.megatronking.netbare.ufc71.ufc71_2 chain, ufc7c packet) {
        ufc89 inbound = (ufc89) chain;
        com.github.megatronking.netbare.http.packet.ufc71_2 response = (com.github.megatronking.netbare.http.packet.ufc71_2) packet;

        openStreams(inbound.ﱰ().ﱳ(), inbound.ﱰ().ﱰ());
        if (responseStream != null) {
            try {
                ByteBuffer buffer = response.ﱰ();
                responseStream.write(buffer.array(), buffer.position(), buffer.remaining());
                responseStream.flush();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }
        inbound.ﱰ(response);
    }

    @Override
    public void ﱰ(ufc84 chain) {
        // Closing and resetting to null lets the next packet open a new pair through openStreams.
        IoUtils.closeQuietly(requestStream);
        requestStream = null;

        IoUtils.closeQuietly(responseStream);
        responseStream = null;
    }

    @Override
    public void ﱰ(ufc85 chain) {
        IoUtils.closeQuietly(requestStream);
        requestStream = null;

        IoUtils.closeQuietly(responseStream);
        responseStream = null;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown
        // unchanged. The method never returns; its RuntimeException return type only lets callers
        // write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
