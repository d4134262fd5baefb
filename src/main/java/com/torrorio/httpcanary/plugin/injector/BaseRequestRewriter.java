/*
 * Holds the header rewrite list and the package-visible requestRewrites list for request
 * injectors, and applies the header rewrites before a subclass forwards a request header.
 */
package com.torrorio.httpcanary.plugin.injector;

import com.github.megatronking.netbare.http.packet.ufc70_2;
import com.torrorio.httpcanary.plugin.RequestInjector;
import com.torrorio.httpcanary.ui.action.RewriteKeyValue;

import java.util.List;

abstract class BaseRequestRewriter implements RequestInjector {

    final List<RewriteKeyValue> requestRewrites;
    private final List<RewriteKeyValue> headerRewrites;

    BaseRequestRewriter(List<RewriteKeyValue> requestRewrites, List<RewriteKeyValue> headerRewrites) {
        this.requestRewrites = requestRewrites;
        this.headerRewrites = headerRewrites;
    }

    /**
     * Returns the header unchanged when the rewrite list is null or empty; otherwise starts a
     * builder from header.ﱲ() and applies each entry in list order, so a later entry for the same
     * key and index acts after an earlier one.
     */
    final ufc70_2 applyHeaderRewrites(ufc70_2 header) {
        if (headerRewrites != null && headerRewrites.size() > 0) {
            ufc70_2.ufc70_3 builder = header.ﱲ();
            for (RewriteKeyValue rewriteKeyValue : headerRewrites) {
                // Disable entries pass only key and index, custom entries also pass the value, and
                // entries of any other type are skipped.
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
}
