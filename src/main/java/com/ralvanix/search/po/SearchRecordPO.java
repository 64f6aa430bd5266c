/*
 * Bean for one saved search keyword. The history is a list of these, newest first.
 */
package com.ralvanix.search.po;

/**
 * One saved search keyword.
 */
public class SearchRecordPO {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
