/*
 * Stand-in for the capture library's (a NetBare fork, not served) plugin base: hooks for each
 * part of a request and a response, run by ufc7b. Each hook sends on what it gets by default.
 */
package com.github.megatronking.netbare.http;

import com.github.megatronking.netbare.http.packet.ufc70_2;
import com.github.megatronking.netbare.http.packet.ufc71_2;
import com.github.megatronking.netbare.http.packet.ufc73;
import com.github.megatronking.netbare.http.packet.ufc74;

public abstract class ufc82 {

    /** Called when the capture service starts with this plugin on. */
    public void onAttached() {
    }

    /** Called when the capture service stops. */
    public void onDetached() {
    }

    protected void onRequestLineInject(ufc86 request, ufc73 line, ufc7c channel) {
        channel.ﱰ(line, request.ﱱ.ﱿ);
    }

    protected void onRequestHeaderInject(ufc86 request, ufc70_2 header, ufc7c channel) {
        channel.ﱰ(header, request.ﱱ.ﱿ);
    }

    protected void onRequestBodyInject(ufc86 request, ufc71_2 body, ufc7c channel) {
        channel.ﱰ(body, request.ﱱ.ﱿ);
    }

    protected void onResponseStatusInject(ufc88 response, ufc74 status, ufc7c channel) {
        channel.ﱰ(status, response.ﱱ.ﲀ);
    }

    protected void onResponseHeaderInject(ufc88 response, ufc70_2 header, ufc7c channel) {
        channel.ﱰ(header, response.ﱱ.ﲀ);
    }

    protected void onResponseBodyInject(ufc88 response, ufc71_2 body, ufc7c channel) {
        channel.ﱰ(body, response.ﱱ.ﲀ);
    }

    public void onRequestFinished(ufc86 request) {
    }

    public void onResponseFinished(ufc88 response) {
    }
}
