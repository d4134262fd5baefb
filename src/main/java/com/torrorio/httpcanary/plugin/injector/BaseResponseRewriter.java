/*
 * Stores a replacement status line and a list of header rewrites for response injectors, and gives
 * subclasses two helpers to call from their status and header callbacks. The header helper applies
 * disable and custom entries in list order. The status helper swaps in the stored code and message
 * only when the stored text parses into both.
 */
package com.torrorio.httpcanary.plugin.injector;

import android.text.TextUtils;

import com.github.megatronking.netbare.http.packet.ufc70_2;
import com.github.megatronking.netbare.http.packet.ufc74;
import com.torrorio.httpcanary.plugin.ResponseInjector;
import com.torrorio.httpcanary.ui.action.RewriteKeyValue;
import com.torrorio.ufc70.util.IntParser;

import java.util.List;

abstract class BaseResponseRewriter implements ResponseInjector {
    private final String statusLine;
    private final List<RewriteKeyValue> headerRewrites;

    BaseResponseRewriter(String statusLine, List<RewriteKeyValue> headerRewrites) {
        this.statusLine = statusLine;
        this.headerRewrites = headerRewrites;
    }

    /**
     * A null or empty list returns the input header as is; disable entries pass key and index,
     * custom entries also pass the value, and other types are ignored.
     */
    final ufc70_2 applyHeaderRewrites(ufc70_2 header) {
        if (headerRewrites != null && headerRewrites.size() > 0) {
            ufc70_2.ufc70_3 builder = header.ﱲ();
            for (RewriteKeyValue rewriteKeyValue : headerRewrites) {
                if (rewriteKeyValue.type == RewriteKeyValue.TYPE_DISABLE) {
                    builder.ﱰ(rewriteKeyValue.key, rewriteKeyValue.index);
                } else if (rewriteKeyValue.type == RewriteKeyValue.TYPE_CUSTOM) {
                    builder.ﱰ(rewriteKeyValue.key, rewriteKeyValue.value, rewriteKeyValue.index);
                }
            }
            return builder.ﱰ;
        }
        return header;
    }

    /**
     * The stored text must be three code characters, one separator, then a message: "404 Not
     * Found" gives code 404 and message "Not Found". Text under four characters, a code that
     * parseOrDefault turns into -1, or an empty message leaves the line untouched.
     */
    final ufc74 applyStatusLine(ufc74 statusLine) {
        if (this.statusLine != null && this.statusLine.length() >= 4) {
            int code = IntParser.parseOrDefault(this.statusLine.substring(0, 3), -1);
            String message = this.statusLine.substring(4);
            if (code != -1 && !TextUtils.isEmpty(message)) {
                ufc74.ufc70_2 builder = new ufc74.ufc70_2(statusLine, (byte) 0);
                // A first part such as "000" parses to 0 and reaches here, so a non-positive code
                // throws instead of being skipped.
                if (code <= 0) {
                    throw new IllegalArgumentException("Unable to set code to " + code);
                }
                builder.ﱰ.ﱱ = code;
                builder.ﱰ.ﱲ = message;
                statusLine = builder.ﱰ;
            }
        }
        return statusLine;
    }
}
