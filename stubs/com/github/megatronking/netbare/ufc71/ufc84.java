/*
 * Stand-in for the capture library's (a NetBare fork, not served) request side of a connection.
 */
package com.github.megatronking.netbare.ufc71;

import com.github.megatronking.netbare.ufc78.ufc71_2;

public class ufc84 extends ConnectionSide {

    public ufc84(ufc71_2 session) {
        super(session);
    }
}
