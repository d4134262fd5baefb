/*
 * Base plugin whose injection hooks each hand the received packet straight to channel.ﱰ. Request
 * line, header and body hooks pair it with httpRequest.ﱱ.ﱿ; response status, header and body hooks
 * pair it with httpResponse.ﱱ.ﲀ. Attach, detach and both finished callbacks do nothing. A subclass
 * overrides only the hooks it needs, and every other hook keeps passing its packet on as received.
 */
package com.torrorio.httpcanary.plugin;

import com.github.megatronking.netbare.http.packet.ufc70_2;
import com.github.megatronking.netbare.http.packet.ufc71_2;
import com.github.megatronking.netbare.http.packet.ufc73;
import com.github.megatronking.netbare.http.packet.ufc74;
import com.github.megatronking.netbare.http.ufc7c;
import com.github.megatronking.netbare.http.ufc86;
import com.github.megatronking.netbare.http.ufc88;

public abstract class AbstractHttpPlugin extends NamedPlugin {

    public AbstractHttpPlugin(String id) {
        super(id);
    }

    @Override
    public void onAttached() {

    }

    @Override
    public void onDetached() {

    }

    @Override
    protected void onRequestBodyInject(
            final ufc86 httpRequest, ufc71_2 httpBody,
            ufc7c channel) {
        // An override that leaves out this call never gives the packet to the channel from this
        // hook.
        channel.ﱰ(httpBody, httpRequest.ﱱ.ﱿ);
    }

    @Override
    public void onRequestFinished(final ufc86 httpRequest) {

    }

    @Override
    public void onRequestHeaderInject(
            final ufc86 httpRequest, ufc70_2 httpHeader,
            ufc7c channel) {
        channel.ﱰ(httpHeader, httpRequest.ﱱ.ﱿ);
    }

    @Override
    public void onRequestLineInject(
            final ufc86 httpRequest, ufc73 requestLine,
            ufc7c channel) {
        channel.ﱰ(requestLine, httpRequest.ﱱ.ﱿ);
    }

    @Override
    protected void onResponseBodyInject(
            final ufc88 httpResponse, ufc71_2 httpBody,
            ufc7c channel) {
        // Response hooks pass httpResponse.ﱱ.ﲀ, not the ﱿ field that request hooks pass.
        channel.ﱰ(httpBody, httpResponse.ﱱ.ﲀ);
    }

    @Override
    public void onResponseFinished(final ufc88 httpResponse) {

    }

    @Override
    public void onResponseHeaderInject(
            final ufc88 httpResponse, ufc70_2 httpHeader,
            ufc7c channel) {
        channel.ﱰ(httpHeader, httpResponse.ﱱ.ﲀ);
    }

    @Override
    public void onResponseStatusInject(
            final ufc88 httpResponse, ufc74 status,
            ufc7c channel) {
        channel.ﱰ(status, httpResponse.ﱱ.ﲀ);
    }

}
