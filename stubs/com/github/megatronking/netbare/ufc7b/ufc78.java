/*
 * Stand-in for the capture library's (a NetBare fork, not served) WebSocket server side of a
 * connection.
 */
package com.github.megatronking.netbare.ufc7b;

import com.github.megatronking.netbare.ufc71.ufc85;
import com.github.megatronking.netbare.ufc78.ufc71_2;

public final class ufc78 extends ufc85 {

    public ufc78(ufc71_2 session) {
        super(session);
    }
}
