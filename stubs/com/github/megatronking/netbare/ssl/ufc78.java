/*
 * Stand-in for the capture library's (a NetBare fork, not served) trust manager provider: the
 * trust managers (trusted server certificates) to use for a host.
 */
package com.github.megatronking.netbare.ssl;

import javax.net.ssl.TrustManager;

public interface ufc78 {
    /** Null when there are none for that host. */
    TrustManager[] ﱰ(String host, boolean client);
}
