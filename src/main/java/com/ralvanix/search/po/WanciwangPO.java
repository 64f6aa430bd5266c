/*
 * Serializable holder for a configuration record. It carries URIs, a notice, ad settings, a nested
 * version record, a set of per-engine address strings, and the hongbaoopen flag with its
 * hongbaostr text. Every field is private, with a getter and setter that do no checking, so each
 * value is exactly what was last set. Unset strings read null, booleans false and ints 0. Many
 * field names match static fields of CommUtil and Constant.
 */
package com.ralvanix.search.po;

import java.io.Serializable;

/**
 * Serializing an instance also serializes version, which works only because WanciwangVersionPO is
 * Serializable as well.
 */
public class WanciwangPO implements Serializable {
    private String wcwuri;
    private String updateuri;
    private String notice;
    private String adimg;
    private String adstr;
    private String adurl;
    /**
     * adopen and adindexopen are separate switches, and both default to false.
     */
    private boolean adopen;
    /**
     * A value never set here reads 0, unlike CommUtil.ADTYPE, which starts at 1.
     */
    private int adtype;
    private String serveruri;
    /**
     * Null until setVersion is called, so code that reads versioncode through getVersion must
     * check for null.
     */
    private WanciwangVersionPO version;

    private boolean adindexopen;
    private String wcwbrouri;
    /**
     * Each of the fourteen strings from btsow to clm shares a name with an ADDRESS_ field in
     * Constant. The one exception is zoogle, whose Constant field is spelled ADDRESS_ZOOQLE.
     */
    private String btsow;
    private String sokankan;
    private String yuhuage;
    private String zhongzisou;
    private String btt;
    private String cltt;
    private String eclzz;
    private String btchili;
    private String zoogle;
    private String cilihai;
    private String btfox;
    private String bthaha;
    private String clp;
    private String clm;

    /**
     * Matches CommUtil.HONGBAOOPEN and CommUtil.HONGBAOSTR by name.
     */
    private boolean hongbaoopen;
    private String hongbaostr;

    public boolean isHongbaoopen() {
        return hongbaoopen;
    }

    public void setHongbaoopen(boolean hongbaoopen) {
        this.hongbaoopen = hongbaoopen;
    }

    public String getHongbaostr() {
        return hongbaostr;
    }

    public void setHongbaostr(String hongbaostr) {
        this.hongbaostr = hongbaostr;
    }

    public String getClp() {
        return clp;
    }

    public void setClp(String clp) {
        this.clp = clp;
    }

    public String getClm() {
        return clm;
    }

    public void setClm(String clm) {
        this.clm = clm;
    }

    public String getBtfox() {
        return btfox;
    }

    public void setBtfox(String btfox) {
        this.btfox = btfox;
    }

    public String getBthaha() {
        return bthaha;
    }

    public void setBthaha(String bthaha) {
        this.bthaha = bthaha;
    }

    public String getCilihai() {
        return cilihai;
    }

    public void setCilihai(String cilihai) {
        this.cilihai = cilihai;
    }

    public String getZoogle() {
        return zoogle;
    }

    public void setZoogle(String zoogle) {
        this.zoogle = zoogle;
    }

    public String getBtchili() {
        return btchili;
    }

    public void setBtchili(String btchili) {
        this.btchili = btchili;
    }

    public String getEclzz() {
        return eclzz;
    }

    public void setEclzz(String eclzz) {
        this.eclzz = eclzz;
    }

    public String getCltt() {
        return cltt;
    }

    public void setCltt(String cltt) {
        this.cltt = cltt;
    }

    public String getBtt() {
        return btt;
    }

    public void setBtt(String btt) {
        this.btt = btt;
    }

    public String getZhongzisou() {
        return zhongzisou;
    }

    public void setZhongzisou(String zhongzisou) {
        this.zhongzisou = zhongzisou;
    }

    public String getYuhuage() {
        return yuhuage;
    }

    public void setYuhuage(String yuhuage) {
        this.yuhuage = yuhuage;
    }

    public String getSokankan() {
        return sokankan;
    }

    public void setSokankan(String sokankan) {
        this.sokankan = sokankan;
    }

    public String getBtsow() {
        return btsow;
    }

    public void setBtsow(String btsow) {
        this.btsow = btsow;
    }

    public String getWcwbrouri() {
        return wcwbrouri;
    }

    public void setWcwbrouri(String wcwbrouri) {
        this.wcwbrouri = wcwbrouri;
    }

    public boolean isAdindexopen() {
        return adindexopen;
    }

    public void setAdindexopen(boolean adindexopen) {
        this.adindexopen = adindexopen;
    }

    public int getAdtype() {
        return adtype;
    }

    public void setAdtype(int adtype) {
        this.adtype = adtype;
    }

    public String getAdimg() {
        return adimg;
    }

    public String getAdstr() {
        return adstr;
    }

    public String getAdurl() {
        return adurl;
    }

    public String getNotice() {
        return notice;
    }

    public String getServeruri() {
        return serveruri;
    }

    public String getUpdateuri() {
        return updateuri;
    }

    public WanciwangVersionPO getVersion() {
        return version;
    }

    public String getWcwuri() {
        return wcwuri;
    }

    public boolean isAdopen() {
        return adopen;
    }

    public void setAdimg(String adimg) {
        this.adimg = adimg;
    }

    public void setAdopen(boolean adopen) {
        this.adopen = adopen;
    }

    public void setAdstr(String adstr) {
        this.adstr = adstr;
    }

    public void setAdurl(String adurl) {
        this.adurl = adurl;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setServeruri(String serveruri) {
        this.serveruri = serveruri;
    }

    public void setUpdateuri(String updateuri) {
        this.updateuri = updateuri;
    }

    public void setVersion(WanciwangVersionPO version) {
        this.version = version;
    }

    public void setWcwuri(String wcwuri) {
        this.wcwuri = wcwuri;
    }

}
