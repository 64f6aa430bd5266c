/*
 * Holds two groups of strings. The first is the per-engine addresses, which start empty and can be
 * reassigned at run time. The second is the final engine IDs, short lower-case keys for each
 * search source, whose values are all distinct.
 */
package com.ralvanix.search.util;

public class Constant {
    /**
     * 地址
     */
    public static String ADDRESS_SOKANKAN = "";
    /**
     * Each address stays empty until assigned. The field names line up with the address strings of
     * WanciwangPO.
     */
    public static String ADDRESS_YUHUAGE = "";
    /**
     * ADDRESS_BTSOW has no matching ID. ID_BTSO holds btso, which is a different value.
     */
    public static String ADDRESS_BTSOW = "";
    public static String ADDRESS_ZHONGZISOU = "";
    public static String ADDRESS_BTT = "";
    public static String ADDRESS_CLTT = "";
    public static String ADDRESS_ECLZZ = "";
    public static String ADDRESS_BTCHILI = "";
    /**
     * The name is spelled ZOOQLE, but ID_ZOOQLE's value and the WanciwangPO field are both zoogle,
     * so a text search finds only one spelling.
     */
    public static String ADDRESS_ZOOQLE = "";
    public static String ADDRESS_CILIHAI = "";
    public static String ADDRESS_BTFOX = "";
    public static String ADDRESS_BTHAHA = "";
    public static String ADDRESS_CLP = "";
    public static String ADDRESS_CLM = "";
    /**
     * 搜索引擎ID
     */
    public static final String ID_HOT = "hot";//热门
    /**
     * IDs are compared as plain strings, so two equal values could not be told apart. Values do
     * not always match the constant name; ID_SOSOCILI, for example, holds sosocl.
     */
    public static final String ID_AOYOSO = "aoyoso";//澳哟搜
    public static final String ID_NIMASOU = "nimasou";
    public static final String ID_DIAOSISOU = "diaosisou";//屌丝搜
    public static final String ID_ZHAINANBT = "zhainanbt";//宅男部落
    public static final String ID_BTURL = "bturl";
    public static final String ID_DHTLINK = "dhtlink";
    public static final String ID_DHTSEEK = "dhtseek";
    public static final String ID_BTDAO = "btdao";
    public static final String ID_BT8688 = "bt8688";
    public static final String ID_H31BTS = "h31bts";
    public static final String ID_BTDIGG = "btdigg";
    public static final String ID_RUNBT = "runbt";

    public static final String ID_SOKANKAN = "sokankan";
    public static final String ID_SOSOCILI = "sosocl";//搜搜磁力
    public static final String ID_ZHIZHUCL = "zhizhucl";//蜘蛛磁力
    public static final String ID_ALICILI = "alicili";
    public static final String ID_CILIDB = "cilidb";
    public static final String ID_ZHONGZICL = "zhongzicl";//种子磁力
    public static final String ID_ECLZZ = "eclzz";
    public static final String ID_SUKEBEI = "sukebei";
    public static final String ID_MAGNETSO = "magnetso";
    public static final String ID_TORRENTPROJECT = "torrentproject";
    public static final String ID_TORRENTKITTY = "torrentkitty";
    public static final String ID_BTLIBRARY = "btlibrary";
    public static final String ID_BTKITTY = "btkitty";
    public static final String ID_NANRENCILI = "nanrencili";
    public static final String ID_KAIXINCILI = "kaixincili";
    public static final String ID_RENRENCL = "renrencl";
    public static final String ID_NYAA = "nyaa";
    public static final String ID_NYAANEW = "nyaanew";
    public static final String ID_BTCAT = "btcat";
    public static final String ID_BTCATME = "btcatme";



    public static final String ID_BTDICT = "btdict";
    public static final String ID_BTDAD = "btdad";
    public static final String ID_BTTUZ = "bttuz";
    public static final String ID_ZHONGZISOU = "zhongzisou";
    public static final String ID_ZUIXINCL = "zuixincl";
    public static final String ID_ZUIJIACL = "zuijiacl";
    public static final String ID_BTMYE = "btmye";
    public static final String ID_YOUZIBT = "youzibt";
    public static final String ID_SKRBT = "skrbt";
    public static final String ID_CILIBA = "ciliba";
    public static final String ID_SEEKBT = "seekbt";

    public static final String ID_FEIKEBT = "feikebt";

    public static final String ID_YUHUAGE = "yuhuage";
    public static final String ID_BTT = "btt";
    public static final String ID_CLTT = "cltt";
    public static final String ID_ZHONGZIBA = "zhongziba";
    public static final String ID_CILIHAI = "cilihai";
    public static final String ID_CILIFANHAO = "cilifanhao";
    public static final String ID_BTANB = "btanb";
    public static final String ID_BTCHILI = "btchili";
    public static final String ID_BTRABBIT = "btrabbit";
    public static final String ID_CILIGOU = "ciligou";
    public static final String ID_BTSO = "btso";
    public static final String ID_ZOOQLE = "zoogle";
    public static final String ID_BTFOX = "btfox";
    public static final String ID_BTHAHA = "bthaha";
    /**
     * ID_CLP and ID_CLM hold btclp and btclm. The ADDRESS_CLP and ADDRESS_CLM fields and the
     * WanciwangPO fields clp and clm have no bt prefix, so any mapping between them must be
     * written out.
     */
    public static final String ID_CLP = "btclp";
    public static final String ID_CLM = "btclm";
}
