/*
 * Stand-in for the capture library's (a NetBare fork, not served) interceptor: sees each unit of
 * data of a request and of a response, passes it on through the chain, and hears when each side
 * ends. The HTTP and WebSocket interceptors have the same shape.
 */
package com.github.megatronking.netbare.ufc71;

public interface ufc7e {

    void ﱰ(ufc70_2 chain, ufc7c data);

    void ﱰ(ufc71_2 chain, ufc7c data);

    void ﱰ(ufc84 request);

    void ﱰ(ufc85 response);
}
