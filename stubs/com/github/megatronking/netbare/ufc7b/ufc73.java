/*
 * Stand-in for the capture library's (a NetBare fork, not served) WebSocket interceptor: sees
 * each frame (its chains are ufc77 and ufc79) and the end of each side (ufc76, ufc78).
 */
package com.github.megatronking.netbare.ufc7b;

public interface ufc73 extends com.github.megatronking.netbare.ufc71.ufc7e {
}
