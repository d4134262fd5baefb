/*
 * Stand-in for the capture library's (a NetBare fork, not served) base of its HTTP gateways: one
 * connection's request and response objects and its HTTP interceptors, which each packet the
 * gateway reads passes through in order before it is written out.
 */
package com.github.megatronking.netbare.http;

import com.github.megatronking.netbare.http.packet.ufc71_2;


import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class HttpGateway {

    protected final com.github.megatronking.netbare.ufc78.ufc71_2 session;
    protected final HttpSession http = new HttpSession();
    protected final ufc86 request;
    protected final ufc88 response;
    private final List<ufc7d> interceptors = new ArrayList<>();

    /** Writes a packet that has passed all interceptors. */
    protected interface Writer {
        void write(ufc71_2 packet) throws IOException;
    }

    protected HttpGateway(List<? extends ufc7e> factories, com.github.megatronking.netbare.ufc78.ufc71_2 session) {
        this.session = session;
        request = new ufc86(session, http);
        response = new ufc88(session, http);
        for (ufc7e factory : factories) {
            interceptors.add(factory.ﱰ());
        }
    }

    protected final void sendRequest(ufc71_2 packet, Writer writer) {
        new ufc87(request, interceptors, 0, data -> write(writer, data)).ﱰ(packet);
    }

    protected final void sendResponse(ufc71_2 packet, Writer writer) {
        new ufc89(response, interceptors, 0, data -> write(writer, data)).ﱰ(packet);
    }

    private static void write(Writer writer, Object packet) {
        try {
            writer.write((ufc71_2) packet);
        } catch (IOException e) {
            throw HttpGateway.<RuntimeException>sneakyThrow(e);
        }
    }

    /** The request side has ended. */
    protected final void finishRequest() {
        http.ﱿ = true;
        for (ufc7d interceptor : interceptors) {
            interceptor.ﱰ(request);
        }
    }

    /** The response side has ended. */
    protected final void finishResponse() {
        http.ﲀ = true;
        for (ufc7d interceptor : interceptors) {
            interceptor.ﱰ(response);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
