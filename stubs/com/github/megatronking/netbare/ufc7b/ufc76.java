/*
 * Stand-in for the capture library's (a NetBare fork, not served) WebSocket client side of a
 * connection.
 */
package com.github.megatronking.netbare.ufc7b;

import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc78.ufc71_2;

public final class ufc76 extends ufc84 {

    public ufc76(ufc71_2 session) {
        super(session);
    }
}
