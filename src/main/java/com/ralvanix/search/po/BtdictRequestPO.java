/*
 * Setter-only holder of a btdict search request. It is only turned into JSON, so each field name
 * becomes a key and renaming a field changes the body sent.
 */
package com.ralvanix.search.po;

/**
 * The JSON body of a btdict search request.
 */
public class BtdictRequestPO {
    private String fileName;
    private String sortBy;
    private String order;
    private int limit;
    private int page;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
