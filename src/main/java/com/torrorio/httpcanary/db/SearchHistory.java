/*
 * Plain record of a search string, its match-case flag and the time it was created. The fields
 * other than id are public as well as having accessors. The two-argument constructor stamps
 * System.currentTimeMillis() and leaves id null, while the four-argument one restores all values.
 */
package com.torrorio.httpcanary.db;

public class SearchHistory {

    private Long id;
    public String content;
    public boolean matchCase;
    public long timestamp;

    public SearchHistory() {
    }

    public SearchHistory(Long id, String content, boolean matchCase, long timestamp) {
        this.id = id;
        this.content = content;
        this.matchCase = matchCase;
        this.timestamp = timestamp;
    }

    public SearchHistory(String content, boolean matchCase) {
        this.content = content;
        this.matchCase = matchCase;
        this.timestamp = System.currentTimeMillis();
    }

    public String getContent() {
        return content;
    }

    public Long getId() {
        return id;
    }

    public boolean getMatchCase() {
        return matchCase;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMatchCase(boolean matchCase) {
        this.matchCase = matchCase;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
