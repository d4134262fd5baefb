/*
 * Plain record of a host name paired with an ip string and a creation time. The four-argument
 * constructor restores every value. The two-argument one stamps the current time and leaves id
 * null.
 */
package com.torrorio.httpcanary.db;

public class SSLHostMapping {

    private Long id;
    private long timestamp;
    private String host;
    private String ip;

    public SSLHostMapping() {
    }

    public SSLHostMapping(Long id, long timestamp, String host, String ip) {
        this.id = id;
        this.timestamp = timestamp;
        this.host = host;
        this.ip = ip;
    }

    public SSLHostMapping(String host, String ip) {
        this.host = host;
        this.ip = ip;
        this.timestamp = System.currentTimeMillis();
    }

    public String getHost() {
        return host;
    }

    public Long getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
