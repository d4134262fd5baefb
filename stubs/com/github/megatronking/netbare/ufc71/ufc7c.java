/*
 * Stand-in for the capture library's (a NetBare fork, not served) unit of data passed down an
 * interceptor chain (raw bytes, an HTTP packet or a WebSocket frame).
 */
package com.github.megatronking.netbare.ufc71;

public abstract class ufc7c {
}
