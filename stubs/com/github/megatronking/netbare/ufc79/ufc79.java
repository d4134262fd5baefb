/*
 * Stand-in for the capture library's (a NetBare fork, not served) output: takes the bytes a
 * gateway sends on.
 */
package com.github.megatronking.netbare.ufc79;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface ufc79 {
    void ﱰ(ByteBuffer buffer) throws IOException;
}
