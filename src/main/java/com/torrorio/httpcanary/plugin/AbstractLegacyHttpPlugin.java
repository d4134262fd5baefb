/*
 * Lets a subclass decide, per HTTP message and once its header arrives, whether its packets go to
 * the onInject methods or straight to channel.ﱰ. The request line and response status are held in
 * maps keyed by ﱰ() until the matching header hook. There, sniffRequest or sniffResponse picks the
 * path, and the choice is recorded in mInjectRequests or mInjectResponses so body packets follow
 * it. The hooks are final, so subclasses override the sniff and onInject methods instead. The
 * finished callbacks drop anything still kept for that key.
 */
package com.torrorio.httpcanary.plugin;

import android.util.ArrayMap;
import android.util.ArraySet;

import com.github.megatronking.netbare.http.packet.ufc70_2;
import com.github.megatronking.netbare.http.packet.ufc71_2;
import com.github.megatronking.netbare.http.packet.ufc73;
import com.github.megatronking.netbare.http.packet.ufc74;
import com.github.megatronking.netbare.http.ufc7c;
import com.github.megatronking.netbare.http.ufc86;
import com.github.megatronking.netbare.http.ufc88;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public abstract class AbstractLegacyHttpPlugin extends NamedPlugin {

    /**
     * Request lines waiting for their header, keyed by ﱰ(); each entry lives only from the line
     * hook to the header hook.
     */
    private final Map<String, ufc73> mRequestLinePackets;
    private final Map<String, ufc74> mResponseStatusPackets;
    /**
     * The messages, keyed by ﱰ(), whose header was sniffed; their body hooks inject too.
     */
    private final Set<String> mInjectRequests;
    /**
     * Response counterpart of mInjectRequests.
     */
    private final Set<String> mInjectResponses;

    public AbstractLegacyHttpPlugin(String id) {
        super(id);
        mRequestLinePackets = new ArrayMap<>();
        mResponseStatusPackets = new ArrayMap<>();
        mInjectRequests = new ArraySet<>();
        mInjectResponses = new ArraySet<>();
    }

    @Override
    public void onAttached() {

    }

    @Override
    public void onDetached() {

    }

    @Override
    protected final void onRequestLineInject(
            final ufc86 httpRequest, ufc73 requestLine,
            ufc7c channel) {
        // The line is held back here and is passed on together with the header in
        // onRequestHeaderInject.
        mRequestLinePackets.put(httpRequest.ﱰ(), requestLine);
    }

    @Override
    protected final void onRequestHeaderInject(
            final ufc86 httpRequest, ufc70_2 httpHeader,
            ufc7c channel) {
        try {
            // remove() means each line is used once, so a second header for the same key without a
            // new line throws.
            ufc73 requestLine = mRequestLinePackets.remove(httpRequest.ﱰ());
            if (requestLine == null) {
                // sneakyThrow lets this checked exception leave the hook even though the hook does
                // not declare it.
                throw new IOException("Request line header is missing!");
            }
            // An earlier decision for the same key is cleared when sniffing says no, so body
            // packets follow the latest header.
            if (sniffRequest(httpRequest)) {
                mInjectRequests.add(httpRequest.ﱰ());
                onInjectRequestHeaderPacket(httpRequest, requestLine, httpHeader, channel);
            } else {
                mInjectRequests.remove(httpRequest.ﱰ());
                channel.ﱰ(requestLine, httpRequest.ﱱ.ﱿ);
                channel.ﱰ(httpHeader, httpRequest.ﱱ.ﱿ);
            }
        } catch (Throwable throwable) {
            // Any Throwable from sniffRequest or the onInject hook is rethrown as it is, without
            // wrapping.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    protected final void onRequestBodyInject(
            final ufc86 httpRequest, ufc71_2 httpBody,
            ufc7c channel) {
        // A body whose key has no recorded decision, or whose header was not sniffed, is passed on
        // as received.
        if (mInjectRequests.contains(httpRequest.ﱰ())) {
            onInjectRequestBodyPacket(httpRequest, httpBody, channel);
        } else {
            channel.ﱰ(httpBody, httpRequest.ﱱ.ﱿ);
        }
    }

    @Override
    public void onRequestFinished(final ufc86 httpRequest) {
        // Clearing both entries keeps the collections from growing when a message ends before its
        // header hook ran or after an injected body.
        mRequestLinePackets.remove(httpRequest.ﱰ());
        mInjectRequests.remove(httpRequest.ﱰ());
    }

    @Override
    protected final void onResponseStatusInject(
            final ufc88 httpResponse, ufc74 status,
            ufc7c channel) {
        mResponseStatusPackets.put(httpResponse.ﱰ(), status);
    }

    @Override
    protected final void onResponseHeaderInject(
            final ufc88 httpResponse, ufc70_2 httpHeader,
            ufc7c channel) {
        try {
            // As on the request side, the status is used once and must come before the header.
            ufc74 status = mResponseStatusPackets.remove(httpResponse.ﱰ());
            if (status == null) {
                throw new IOException("Response status header is missing!");
            }
            if (sniffResponse(httpResponse)) {
                mInjectResponses.add(httpResponse.ﱰ());
                onInjectResponseHeaderPacket(httpResponse, status, httpHeader, channel);
            } else {
                mInjectResponses.remove(httpResponse.ﱰ());
                channel.ﱰ(status, httpResponse.ﱱ.ﲀ);
                channel.ﱰ(httpHeader, httpResponse.ﱱ.ﲀ);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    protected final void onResponseBodyInject(
            final ufc88 httpResponse, ufc71_2 httpBody,
            ufc7c channel) {
        if (mInjectResponses.contains(httpResponse.ﱰ())) {
            onInjectResponseBodyPacket(httpResponse, httpBody, channel);
        } else {
            channel.ﱰ(httpBody, httpResponse.ﱱ.ﲀ);
        }
    }

    @Override
    public void onResponseFinished(final ufc88 httpResponse) {
        mResponseStatusPackets.remove(httpResponse.ﱰ());
        mInjectResponses.remove(httpResponse.ﱰ());
    }

    /**
     * Defaults to false, so a subclass that overrides nothing lets every request through.
     */
    public boolean sniffRequest(ufc86 httpRequest) {
        return false;
    }

    public boolean sniffResponse(ufc88 httpResponse) {
        return false;
    }

    /**
     * Passes the line and then the header, in that order. An override must pass them itself, or
     * they never reach channel.ﱰ on this path.
     */
    public void onInjectRequestHeaderPacket(
            final ufc86 httpRequest,
            ufc73 requestLine, ufc70_2 httpHeader,
            ufc7c channel) {
        channel.ﱰ(requestLine, httpRequest.ﱱ.ﱿ);
        channel.ﱰ(httpHeader, httpRequest.ﱱ.ﱿ);
    }

    public void onInjectRequestBodyPacket(
            final ufc86 httpRequest,
            ufc71_2 httpBody, ufc7c channel) {
        channel.ﱰ(httpBody, httpRequest.ﱱ.ﱿ);
    }

    public void onInjectResponseHeaderPacket(
            final ufc88 httpResponse,
            ufc74 status, ufc70_2 httpHeader,
            ufc7c channel) {
        channel.ﱰ(status, httpResponse.ﱱ.ﲀ);
        channel.ﱰ(httpHeader, httpResponse.ﱱ.ﲀ);
    }

    public void onInjectResponseBodyPacket(
            final ufc88 httpResponse,
            ufc71_2 httpBody, ufc7c channel) {
        channel.ﱰ(httpBody, httpResponse.ﱱ.ﲀ);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so no ClassCastException occurs. The
        // RuntimeException return type only lets callers write throw sneakyThrow(t), since this
        // method never returns.
        throw (T) throwable;
    }

}
