/*
 * Pairs a version code with a list of EngineItemPO entries. The constructor starts the list empty,
 * so getList returns non-null unless setList is given null.
 */
package com.ralvanix.search.po;

import java.util.ArrayList;
import java.util.List;

public class EngineRootPO {
    private int versioncode;
    private List<EngineItemPO> list;

    public EngineRootPO() {
        list = new ArrayList<>();
    }

    public int getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public List<EngineItemPO> getList() {
        return list;
    }

    public void setList(List<EngineItemPO> list) {
        this.list = list;
    }
}
