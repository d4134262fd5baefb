package com.torrorio.httpcanary.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HostUtilsTest {

    @Test
    public void ipsAreFourOctetsUpTo255() {
        assertTrue(HostUtils.isValidIp("192.168.0.1"));
        assertTrue(HostUtils.isValidIp("0.0.0.0"));
        assertFalse(HostUtils.isValidIp("256.1.1.1"));
        assertFalse(HostUtils.isValidIp("1.2.3"));
        assertFalse(HostUtils.isValidIp("1.2.3.4.5"));
        assertFalse(HostUtils.isValidIp(" 1.2.3.4"));
        assertFalse(HostUtils.isValidIp(null));
    }

    @Test
    public void hostsAreLabelsButNotAddresses() {
        assertTrue(HostUtils.isValidHost("example.com"));
        assertTrue(HostUtils.isValidHost("a-b.c1.example"));
        assertTrue(HostUtils.isValidHost("localhost"));
        assertFalse(HostUtils.isValidHost("1.2.3.4"));
        assertFalse(HostUtils.isValidHost("-bad.com"));
        assertFalse(HostUtils.isValidHost("a..b"));
        assertFalse(HostUtils.isValidHost("*.example.com"));
        assertFalse(HostUtils.isValidHost("example.com/path"));
        assertFalse(HostUtils.isValidHost(""));
    }
}
