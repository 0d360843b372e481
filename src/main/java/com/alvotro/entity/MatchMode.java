/*
 * Filled field by field with no checks. Because end is exclusive, a match "ab" at start 3 has end
 * 5, and end minus start gives its length.
 */
package com.alvotro.entity;

/**
 * One match of a search text: the matched text and its start (inclusive) and end (exclusive).
 */
public class MatchMode {
    private String subString;
    private int start;
    private int end;

    public String getSubString() {
        return subString;
    }

    public void setSubString(String subString) {
        this.subString = subString;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
