/*
 * Stand-in for an outside HTTP server library (not to be had): the reply to one request, a
 * content type and a file to send.
 */
package com.simple.httpserver.http.server;

import java.io.File;

public final class CertWriter {

    String contentType;
    File file;

    /** Forgets what was set so far. */
    public void reset() {
        contentType = null;
        file = null;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** The file sent as the reply's body; a missing file gives 404. */
    public void writeFile(File file) {
        this.file = file;
    }
}
