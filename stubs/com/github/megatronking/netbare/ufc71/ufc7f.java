/*
 * Stand-in for the capture library's (a NetBare fork, not served) interceptor factory: one
 * interceptor per connection.
 */
package com.github.megatronking.netbare.ufc71;

public interface ufc7f {
    ufc7e ﱰ();
}
