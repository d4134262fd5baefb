/*
 * Stand-in for the capture library's (a NetBare fork, not served) response side of a connection.
 */
package com.github.megatronking.netbare.ufc71;

import com.github.megatronking.netbare.ufc78.ufc71_2;

public class ufc85 extends ConnectionSide {

    public ufc85(ufc71_2 session) {
        super(session);
    }
}
