package com.ralvanix.search.po;

/**
 * One search result. magenturi is the detail-page link (used by detail-page engines to resolve
 * the magnet), magentcode the magnet link itself.
 */
public class SearchItem {
    private String title;
    private String size;
    private String time;
    private String magenturi;
    private String magentcode;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMagenturi() {
        return magenturi;
    }

    public void setMagenturi(String magenturi) {
        this.magenturi = magenturi;
    }

    public String getMagentcode() {
        return magentcode;
    }

    public void setMagentcode(String magentcode) {
        this.magentcode = magentcode;
    }
}
