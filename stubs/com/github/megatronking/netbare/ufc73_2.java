/*
 * Stand-in for the capture library's (a NetBare fork, not served) logger, called by its
 * obfuscated name.
 */
package com.github.megatronking.netbare;

import android.util.Log;

public final class ufc73_2 {

    private ufc73_2() {
    }

    public static void ﱰ(Throwable e) {
        Log.w("NetBare", e);
    }
}
