/*
 * Stand-in for the capture library's (a NetBare fork, not served) key manager provider: the key
 * managers (client certificates) to use for a host.
 */
package com.github.megatronking.netbare.ssl;

import javax.net.ssl.KeyManager;

public interface ufc75 {
    /** Null when there are none for that host. */
    KeyManager[] ﱰ(String host, boolean client);
}
