/*
 * Stand-in for an outside HTTP server library (not to be had): the handler of one registered
 * path, which fills the reply through a CertWriter.
 */
package com.simple.httpserver.http.server;

public interface CertCallback {
    void write(CertWriter certWriter);
}
