/*
 * Bean for one engine in the stored engine list. id identifies it, name is the label shown, isopen
 * decides whether its search tab appears, and showorder ranks it.
 */
package com.ralvanix.search.po;

/**
 * One search engine of the engine list stored (as JSON) in SharedPreferences.
 */
public class EngineItemPO {
    private String id;
    private String name;
    private boolean isopen;
    private int showorder;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIsopen() {
        return isopen;
    }

    public void setIsopen(boolean isopen) {
        this.isopen = isopen;
    }

    public int getShoworder() {
        return showorder;
    }

    public void setShoworder(int showorder) {
        this.showorder = showorder;
    }
}
