/*
 * Serializable record of one version: an int code, a description and a URI, with plain accessors.
 * WanciwangPO holds it in its version field, so it must stay Serializable for that object to
 * serialize.
 */
package com.ralvanix.search.po;

import java.io.Serializable;

public class WanciwangVersionPO implements Serializable {
    private int versioncode;
    private String versiondes;
    private String versionuri;

    public int getVersioncode() {
        return versioncode;
    }

    public String getVersiondes() {
        return versiondes;
    }

    public String getVersionuri() {
        return versionuri;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public void setVersiondes(String versiondes) {
        this.versiondes = versiondes;
    }

    public void setVersionuri(String versionuri) {
        this.versionuri = versionuri;
    }
}
