/*
 * Stand-in for the capture library's (a NetBare fork, not served) interceptor that runs a plugin:
 * each packet goes to the plugin's hook for its kind, and what the plugin sends goes on down the
 * chain.
 */
package com.github.megatronking.netbare.http;

import com.github.megatronking.netbare.http.packet.ufc70_2;
import com.github.megatronking.netbare.http.packet.ufc71_2;
import com.github.megatronking.netbare.http.packet.ufc73;
import com.github.megatronking.netbare.http.packet.ufc74;
import com.github.megatronking.netbare.ufc71.ufc7c;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;

public final class ufc7b implements ufc7d {

    private final ufc82 plugin;

    public ufc7b(ufc82 plugin) {
        this.plugin = plugin;
    }

    @Override
    public void ﱰ(com.github.megatronking.netbare.ufc71.ufc70_2 chain, ufc7c data) {
        ufc87 requestChain = (ufc87) chain;
        ufc86 request = requestChain.ﱰ();
        com.github.megatronking.netbare.http.ufc7c channel = (packet, end) -> {
            request.ﱱ.ﱿ = end;
            requestChain.ﱰ(packet);
        };
        if (data instanceof ufc73) {
            plugin.onRequestLineInject(request, (ufc73) data, channel);
        } else if (data instanceof ufc70_2) {
            plugin.onRequestHeaderInject(request, (ufc70_2) data, channel);
        } else {
            plugin.onRequestBodyInject(request, (ufc71_2) data, channel);
        }
    }

    @Override
    public void ﱰ(com.github.megatronking.netbare.ufc71.ufc71_2 chain, ufc7c data) {
        ufc89 responseChain = (ufc89) chain;
        ufc88 response = responseChain.ﱰ();
        com.github.megatronking.netbare.http.ufc7c channel = (packet, end) -> {
            response.ﱱ.ﲀ = end;
            responseChain.ﱰ(packet);
        };
        if (data instanceof ufc74) {
            plugin.onResponseStatusInject(response, (ufc74) data, channel);
        } else if (data instanceof ufc70_2) {
            plugin.onResponseHeaderInject(response, (ufc70_2) data, channel);
        } else {
            plugin.onResponseBodyInject(response, (ufc71_2) data, channel);
        }
    }

    @Override
    public void ﱰ(ufc84 request) {
        plugin.onRequestFinished((ufc86) request);
    }

    @Override
    public void ﱰ(ufc85 response) {
        plugin.onResponseFinished((ufc88) response);
    }
}
