/*
 * Stand-in for the capture library's (a NetBare fork, not served) packet sink handed to a plugin:
 * sends a packet on, saying whether it ends its side of the exchange.
 */
package com.github.megatronking.netbare.http;

import com.github.megatronking.netbare.http.packet.ufc71_2;

public interface ufc7c {
    void ﱰ(ufc71_2 packet, boolean end);
}
