package com.torrorio.httpcanary.parser.stream;

/**
 * Set by a ChunkListener once any data of the stream matched.
 */
public final class ResultHolder {
    public boolean matched;
}
