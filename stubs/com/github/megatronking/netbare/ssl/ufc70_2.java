/*
 * Stand-in for the capture library's (a NetBare fork, not served) certificate generator type:
 * only the key store type it writes, which the app reads its CA store with.
 */
package com.github.megatronking.netbare.ssl;

public final class ufc70_2 {

    public static String ﱰ() {
        return "PKCS12";
    }
}
