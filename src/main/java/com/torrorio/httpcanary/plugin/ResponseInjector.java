/*
 * Response-side injection contract: a reset step plus one hook each for the response header, body
 * and status. Each hook is given the ufc88 response, its packet and a ufc7c channel.
 */
package com.torrorio.httpcanary.plugin;

import com.github.megatronking.netbare.http.packet.ufc70_2;
import com.github.megatronking.netbare.http.packet.ufc71_2;
import com.github.megatronking.netbare.http.packet.ufc74;
import com.github.megatronking.netbare.http.ufc7c;
import com.github.megatronking.netbare.http.ufc88;

public interface ResponseInjector {

    void reset();

    void injectResponseHeader(final ufc88 httpResponse, ufc70_2 httpHeader,
                                 ufc7c channel);

    void injectResponseBody(final ufc88 httpResponse, ufc71_2 httpBody,
                               ufc7c channel);

    void injectResponseStatus(final ufc88 httpResponse, ufc74 status,
                              ufc7c channel);

}
