/*
 * Stand-in for the capture library's (a NetBare fork, not served) IP transport protocol.
 */
package com.github.megatronking.netbare.ip;

public enum Protocol {
    TCP, UDP
}
