/*
 * Stand-in for the capture library's (a NetBare fork, not served) HTTP interceptor factory.
 */
package com.github.megatronking.netbare.http;

public interface ufc7e {
    ufc7d ﱰ();
}
