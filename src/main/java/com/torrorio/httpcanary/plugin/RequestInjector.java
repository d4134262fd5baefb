/*
 * Request-side injection contract: a reset step plus one hook each for the request header, body
 * and line. Each hook is given the ufc86 request, its packet and a ufc7c channel.
 */
package com.torrorio.httpcanary.plugin;

import com.github.megatronking.netbare.http.packet.ufc70_2;
import com.github.megatronking.netbare.http.packet.ufc71_2;
import com.github.megatronking.netbare.http.packet.ufc73;
import com.github.megatronking.netbare.http.ufc7c;
import com.github.megatronking.netbare.http.ufc86;

public interface RequestInjector {

    void reset();
    void injectRequestHeader(final ufc86 httpRequest, ufc70_2 httpHeader,
                        ufc7c channel);

    void injectRequestBody(final ufc86 httpRequest,ufc71_2 httpBody,
                            ufc7c channel);

    void injectRequestLine(final ufc86 httpRequest, ufc73 requestLine,
                           ufc7c channel);

}
