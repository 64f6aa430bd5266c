/*
 * Keeps the list of search engines as an EngineRootPO that is serialised to JSON through
 * SharePersistent and cached in a field after the first read. getallengine fills that cache on its
 * first call, either by parsing the stored JSON or by building and saving a default list. After
 * that it serves from memory, returning every engine or only the open ones, ordered by showorder.
 * updateengine writes an edited list back to both the cache and storage, so it only has an effect
 * once getallengine has loaded the cache.
 */
package com.ralvanix.search;

import android.app.Application;

import com.ralvanix.search.po.EngineItemPO;
import com.ralvanix.search.po.EngineRootPO;
import com.ralvanix.search.util.SharePersistent;
import com.ralvanix.search.util.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeepSearchApplication extends Application {
    /**
     * Null until getallengine first runs; afterwards it is the single in-memory copy that both
     * methods use, so storage is not read again for the rest of the process.
     */
    EngineRootPO engineRootPO;

    @Override

    public void onCreate() {
        super.onCreate();
    }

    /**
     * 获取引擎列表
     */
    public List<EngineItemPO> getallengine(boolean isfulllist) {

        // Cached path: storage is skipped entirely, so stored JSON is only parsed again after the
        // process restarts.
        if (engineRootPO != null) {
            if (isfulllist) {
                // Sorts the cached list in place and returns that same object, so a caller that
                // edits the returned list edits the cache, and the new order stays in memory for
                // later calls.
                Collections.sort(engineRootPO.getList(), new Comparator<EngineItemPO>() {
                    @Override
                    public int compare(EngineItemPO t1, EngineItemPO t2) {
                        // Ascending by showorder: for orders 3 and 1 the difference is 2, which is
                        // positive, so the showorder 1 entry goes first. Collections.sort is
                        // stable, so equal orders keep their current relative position.
                        return t1.getShoworder() - t2.getShoworder();
                    }
                });

                return engineRootPO.getList();
            } else {
                // The filtered path builds a fresh list holding only entries whose isIsopen is
                // true; closed engines stay in the cache and in getallengine(true) results, so
                // closing one of 14 engines gives 13 here and still 14 there.
                List<EngineItemPO> openedits = new ArrayList<EngineItemPO>();
                // Reads the cached list without changing it.
                for (EngineItemPO item : engineRootPO.getList()) {
                    if (item.isIsopen()) {
                        openedits.add(item);
                    }
                }
                // Only the copy is sorted; the cached list keeps whatever order it already had.
                Collections.sort(openedits, new Comparator<EngineItemPO>() {
                    @Override
                    public int compare(EngineItemPO t1, EngineItemPO t2) {
                        return t1.getShoworder() - t2.getShoworder();
                    }
                });
                return openedits;
            }

        }


        // Reached only on the first call; this Gson instance does whichever of the save or the
        // parse the branch below needs.
        Gson gson = new Gson();
        String engine = SharePersistent.getInstance().getengine(this);
        // When nothing usable is stored, a default configuration is built, saved and cached, so
        // later launches take the parsing branch instead.
        if (StringUtils.isEmpty(engine)) {
            engineRootPO = new EngineRootPO();
            // Version code 1 is written into the saved JSON; nothing in this class reads it back.
            engineRootPO.setVersioncode(1);
            List<EngineItemPO> list = new ArrayList<>();
            EngineItemPO item;
            // Each default entry is built the same way: a fresh EngineItemPO with an id, a display
            // name, open set to true and a showorder that fixes its place after sorting.
            item = new EngineItemPO();
            item.setId("hot");
            item.setName("热门推荐");
            item.setIsopen(true);
            item.setShoworder(1);
            list.add(item);
            item = new EngineItemPO();
            item.setId("btclm");
            item.setName("Clm");
            item.setIsopen(true);
            item.setShoworder(2);
            list.add(item);
            item = new EngineItemPO();
            item.setId("sokankan");
            item.setName("SoKanKan");
            item.setIsopen(true);
            item.setShoworder(3);
            list.add(item);
            item = new EngineItemPO();
            item.setId("yuhuage");
            item.setName("YuHuaGe");
            item.setIsopen(true);
            item.setShoworder(2);
            item = new EngineItemPO();
            item.setId("btso");
            item.setName("Btso");
            item.setIsopen(true);
            item.setShoworder(3);
            // btso shares showorder 3 with sokankan; the stable sort keeps sokankan, which is
            // added first, ahead of it.
            list.add(item);
            item = new EngineItemPO();
            item.setId("zhongzisou");
            item.setName("ZhongZiSou");
            item.setIsopen(true);
            item.setShoworder(4);
            list.add(item);
            item = new EngineItemPO();
            item.setId("btt");
            item.setName("Btt");
            item.setIsopen(true);
            item.setShoworder(5);
            list.add(item);
            item = new EngineItemPO();
            item.setId("cltt");
            item.setName("CLTT");
            item.setIsopen(true);
            item.setShoworder(6);
            list.add(item);

            item = new EngineItemPO();
            item.setId("btdad");
            item.setName("Btdad");
            item.setIsopen(true);
            item.setShoworder(7);
            item = new EngineItemPO();
            item.setId("eclzz");
            item.setName("Eclzz");
            item.setIsopen(true);
            item.setShoworder(8);
            list.add(item);
            item = new EngineItemPO();
            item.setId("btchili");
            item.setName("BtChili");
            item.setIsopen(true);
            item.setShoworder(9);
            list.add(item);
            item = new EngineItemPO();
            item.setId("ciligou");
            item.setName("CiLiGou");
            item.setIsopen(true);
            item.setShoworder(10);
            item = new EngineItemPO();
            item.setId("zhongziba");
            item.setName("Zhongziba");
            item.setIsopen(true);
            item.setShoworder(7);
            item = new EngineItemPO();
            item.setId("zoogle");
            item.setName("Zooqle");
            item.setIsopen(true);
            item.setShoworder(11);
            list.add(item);
            item = new EngineItemPO();
            item.setId("cilihai");
            item.setName("CiLiHai");
            item.setIsopen(true);
            item.setShoworder(12);
            list.add(item);
            item = new EngineItemPO();
            item.setId("btfox");
            item.setName("BTFox");
            item.setIsopen(true);
            item.setShoworder(13);
            list.add(item);
            item = new EngineItemPO();
            item.setId("bthaha");
            item.setName("BTHaHa");
            item.setIsopen(true);
            item.setShoworder(14);
            list.add(item);
            item = new EngineItemPO();
            item.setId("btclp");
            item.setName("Clp");
            item.setIsopen(true);
            item.setShoworder(15);
            list.add(item);

            item = new EngineItemPO();
            item.setId("nyaanew");
            item.setName("Nyaanew");
            item.setIsopen(true);
            item.setShoworder(10);

            item = new EngineItemPO();
            item.setId("btdict");
            item.setName("BTDict");
            item.setIsopen(true);
            item.setShoworder(2);
            item = new EngineItemPO();
            item.setId("bturl");
            item.setName("BTUrl");
            item.setIsopen(true);
            item.setShoworder(2);
            item = new EngineItemPO();
            item.setId("ciliba");
            item.setName("CiLiba");
            item.setIsopen(true);
            item.setShoworder(7);
            item = new EngineItemPO();
            item.setId("btkitty");
            item.setName("BtKitty");
            item.setIsopen(true);
            item.setShoworder(3);
            item = new EngineItemPO();
            item.setId("diaosisou");
            item.setName("Diaosisou");
            item.setIsopen(true);
            item.setShoworder(3);
            item = new EngineItemPO();
            item.setId("btdigg");
            item.setName("BTDigg");
            item.setIsopen(true);
            item.setShoworder(4);
            item = new EngineItemPO();
            item.setId("btrabbit");
            item.setName("Btrabbit");
            item.setIsopen(true);
            item.setShoworder(4);
            item = new EngineItemPO();
            item.setId("btcat");
            item.setName("BtCat");
            item.setIsopen(true);
            item.setShoworder(5);
            item = new EngineItemPO();
            item.setId("magnetso");
            item.setName("Magnetso");
            item.setIsopen(true);
            item.setShoworder(46);
            item = new EngineItemPO();
            item.setId("nanrencili");
            item.setName("Nanren");
            item.setIsopen(true);
            item.setShoworder(7);
            item = new EngineItemPO();
            item.setId("runbt");
            item.setName("RunBt");
            item.setIsopen(true);
            item.setShoworder(8);
            item = new EngineItemPO();
            item.setId("nimasou");
            item.setName("NiMaSou");
            item.setIsopen(true);
            item.setShoworder(9);
            item = new EngineItemPO();
            item.setId("zuijiacl");
            item.setName("ZuiJiacl");
            item.setIsopen(true);
            item.setShoworder(9);
            item = new EngineItemPO();
            item.setId("feikebt");
            item.setName("FeikeBt");
            item.setIsopen(true);
            item.setShoworder(10);
            item = new EngineItemPO();
            item.setId("torrentkitty");
            item.setName("TorrentKitty");
            item.setIsopen(true);
            item.setShoworder(12);
            item = new EngineItemPO();
            item.setId("btanb");
            item.setName("Btanb");
            item.setIsopen(true);
            item.setShoworder(13);
            item = new EngineItemPO();
            item.setId("btdao");
            item.setName("Btdao");
            item.setIsopen(true);
            item.setShoworder(14);
            item = new EngineItemPO();
            item.setId("bttuz");
            item.setName("Bttuz");
            item.setIsopen(true);
            item.setShoworder(15);
            item = new EngineItemPO();
            item.setId("torrentproject");
            item.setName("TorrentProject");
            item.setIsopen(true);
            item.setShoworder(16);
            item = new EngineItemPO();
            item.setId("zhizhucl");
            item.setName("ZhiZhucl");
            item.setIsopen(true);
            item.setShoworder(17);
            item = new EngineItemPO();
            item.setId("alicili");
            item.setName("Alicl");
            item.setIsopen(true);
            item.setShoworder(19);
            item = new EngineItemPO();
            item.setId("aoyoso");
            item.setName("AoYoSo");
            item.setIsopen(true);
            item.setShoworder(20);
            item = new EngineItemPO();
            item.setId("bt8688");
            item.setName("BT8688");
            item.setIsopen(true);
            item.setShoworder(21);
            item = new EngineItemPO();
            item.setId("btcatme");
            item.setName("BTCatme");
            item.setIsopen(true);
            item.setShoworder(22);
            item = new EngineItemPO();
            item.setId("btlibrary");
            item.setName("BTLibrary");
            item.setIsopen(true);
            item.setShoworder(24);
            item = new EngineItemPO();
            item.setId("btmye");
            item.setName("BTMye");
            item.setIsopen(true);
            item.setShoworder(25);
            item = new EngineItemPO();
            item.setId("cilidb");
            item.setName("CiLiDB");
            item.setIsopen(true);
            item.setShoworder(27);
            item = new EngineItemPO();
            item.setId("cilifanhao");
            item.setName("CiLiFanHao");
            item.setIsopen(true);
            item.setShoworder(28);
            item = new EngineItemPO();
            item.setId("dhtlink");
            item.setName("DHTLink");
            item.setIsopen(true);
            item.setShoworder(29);
            item = new EngineItemPO();
            item.setId("h31bts");
            item.setName("H31bts");
            item.setIsopen(true);
            item.setShoworder(30);
            item = new EngineItemPO();
            item.setId("kaixincili");
            item.setName("KaiXinCL");
            item.setIsopen(true);
            item.setShoworder(31);
            item = new EngineItemPO();
            item.setId("seekbt");
            item.setName("SeekBt");
            item.setIsopen(true);
            item.setShoworder(32);
            item = new EngineItemPO();
            item.setId("nyaa");
            item.setName("Nyaa");
            item.setIsopen(true);
            item.setShoworder(33);
            item = new EngineItemPO();
            item.setId("renrencl");
            item.setName("RenRenCL");
            item.setIsopen(true);
            item.setShoworder(34);
            item = new EngineItemPO();
            item.setId("skrbt");
            item.setName("Skrbt");
            item.setIsopen(true);
            item.setShoworder(35);
            item = new EngineItemPO();
            item.setId("sosocl");
            item.setName("SoSocl");
            item.setIsopen(true);
            item.setShoworder(36);
            item = new EngineItemPO();
            item.setId("sukebei");
            item.setName("Sukebei");
            item.setIsopen(true);
            item.setShoworder(37);
            item = new EngineItemPO();
            item.setId("youzibt");
            item.setName("YouZibt");
            item.setIsopen(true);
            item.setShoworder(38);
            item = new EngineItemPO();
            item.setId("zhainanbt");
            item.setName("ZhaiNan");
            item.setIsopen(true);
            item.setShoworder(39);
            item = new EngineItemPO();
            item.setId("zhongzicl");
            item.setName("ZhongZicl");
            item.setIsopen(true);
            item.setShoworder(40);
            item = new EngineItemPO();
            item.setId("dhtseek");
            item.setName("DhtSeek");
            item.setIsopen(true);
            item.setShoworder(41);
            item = new EngineItemPO();
            item.setId("zuixincl");
            item.setName("ZuiXincl");
            item.setIsopen(true);
            item.setShoworder(44);
            // The saved list holds the 14 entries passed to list.add, with showorders 1, 2, 3, 3,
            // 4, 5, 6, 8, 9, 11, 12, 13, 14 and 15.
            engineRootPO.setList(list);
            // Persists the whole root, version code and list, as one JSON string, which the next
            // cold start parses instead of rebuilding the defaults.
            SharePersistent.getInstance().updateengine(this, gson.toJson(engineRootPO));

            // Returned unsorted and unfiltered whatever isfulllist is; this still matches both
            // modes because every stored entry is open and the entries were added in
            // non-decreasing showorder.
            return list;

        } else {
            // Parses the stored JSON into the cache, so every later call takes the cached path;
            // the stored root must carry a list for the loop and sorts below.
            engineRootPO = gson.fromJson(engine, EngineRootPO.class);
            // This is the same list object the cache holds, so sorting it below also reorders the
            // cache.
            final List<EngineItemPO> list = engineRootPO.getList();
            // Same two modes as the cached path above: an in-place sort of the whole list, or a
            // sorted copy of only the open entries.
            if (isfulllist) {
                Collections.sort(list, new Comparator<EngineItemPO>() {
                    @Override
                    public int compare(EngineItemPO t1, EngineItemPO t2) {
                        return t1.getShoworder() - t2.getShoworder();
                    }
                });

                return list;
            } else {
                // The copy holds references to the cached items, so changing isIsopen on a
                // returned item changes the cache too, though nothing in this class saves that
                // until updateengine runs.
                List<EngineItemPO> openedits = new ArrayList<EngineItemPO>();
                for (EngineItemPO item : list) {
                    if (item.isIsopen()) {
                        openedits.add(item);
                    }
                }
                Collections.sort(openedits, new Comparator<EngineItemPO>() {
                    @Override
                    public int compare(EngineItemPO t1, EngineItemPO t2) {
                        return t1.getShoworder() - t2.getShoworder();
                    }
                });
                return openedits;
            }
        }
    }

    /**
     * Replaces the cached list with the given one, which later getallengine calls then sort and
     * filter, and rewrites the whole root to storage; the list is stored as given, without
     * sorting.
     */
    public void updateengine(List<EngineItemPO> list) {
        // Does nothing when getallengine has not yet run in this process, so an edit made before
        // the first load is neither cached nor saved.
        if (engineRootPO != null) {
            Gson gson = new Gson();
            engineRootPO.setList(list);
            // The new JSON replaces whatever string was stored before, so the next cold start
            // loads this list.
            SharePersistent.getInstance().updateengine(this, gson.toJson(engineRootPO));
        }
    }

}
