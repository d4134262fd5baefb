/*
 * Stand-in for the capture library's (a NetBare fork, not served) WebSocket interceptor factory.
 */
package com.github.megatronking.netbare.ufc7b;

public interface ufc74 {
    ufc73 ﱰ();
}
