/*
 * Holds the parameters of one list search: a keyword, a page number and an int type, each with a
 * plain getter and setter.
 */
package com.ralvanix.search.po;

public class BTListRequestPO {
    private String keyword;//搜索关键词
    private int pagecount;//页码
    private int type;

    public String getKeyword() {
        return keyword;
    }

    public int getPagecount() {
        return pagecount;
    }

    public int getType() {
        return type;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    public void setType(int type) {
        this.type = type;
    }
}
