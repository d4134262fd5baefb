/*
 * Stand-in for the capture library's (a NetBare fork, not served) HTTP interceptor: sees each
 * HTTP packet (its chains are ufc87 and ufc89) and the end of the request and response (ufc86,
 * ufc88).
 */
package com.github.megatronking.netbare.http;

public interface ufc7d extends com.github.megatronking.netbare.ufc71.ufc7e {
}
