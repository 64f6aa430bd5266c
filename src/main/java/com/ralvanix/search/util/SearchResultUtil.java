/*
 * Fetches and parses engine result pages. Each public engine getter only picks one of three
 * selector arrays and delegates to list. list loads the page through fetch (jsoup with fixed
 * browser headers), selects rows and turns each row into a SearchItem through item. getHot reuses
 * list against CommUtil.SERVERURI. getbthahahash reads one magnet link from a detail page.
 * getbtdict takes a different path: it POSTs JSON through a lazily created, shared OkHttp client
 * and maps the Gson-parsed answer through item.
 */
package com.ralvanix.search.util;

import com.google.gson.Gson;
import com.ralvanix.search.po.SearchItem;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Fetches and parses the result pages of the engines that do not parse inline. The sites' markup
 * is the one the stand-in sites in stubs/sites define (stubs/sites/stubsites/StubSites.java): the
 * sites share three list markups (LIST, TABLE, CARDS below), btdict answers JSON, and a detail page
 * carries the magnet link. Each list method fills title, size, time, magenturi (the detail page)
 * and magentcode (the magnet link); it gives null when the page cannot be fetched or parsed and an
 * empty list when the page has no rows.
 */
public class SearchResultUtil {

    /**
     * Sent by both the jsoup fetch and the btdict POST, so both paths present the same browser
     * identity.
     */
    private static final String UA = "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:52.0) Gecko/20100101 Firefox/52.0";

    /** Selectors of one markup: row, title link, size, time, magnet link (its href). */
    private static final String[] LIST = {"div.search-item", "h3 a", "span.size", "span.time", "a[href^=magnet:]"};
    /**
     * Each array must keep the index order list() reads: row, title link, size, time, magnet.
     * Swapping two entries swaps the fields they fill.
     */
    private static final String[] TABLE = {"table.torrent-list tr.row", "td.name a", "td.size", "td.date", "a[href^=magnet:]"};
    private static final String[] CARDS = {"ul.results > li", "a.title", "em.size", "em.date", "a[href^=magnet:]"};

    /**
     * Stays null until the first btdict call; only getbtdict uses it.
     */
    private static OkHttpClient client;

    /**
     * A getter given the wrong markup finds no rows and returns an empty list, not null.
     */
    public static List<SearchItem> getAoYoSo(String url) { return list(url, LIST); }
    public static List<SearchItem> getBT8688(String url) { return list(url, TABLE); }
    public static List<SearchItem> getBT87CC(String url) { return list(url, TABLE); }
    public static List<SearchItem> getBTCat(String url) { return list(url, LIST); }
    public static List<SearchItem> getBTCatMe(String url) { return list(url, TABLE); }
    public static List<SearchItem> getBTDigg(String url) { return list(url, TABLE); }
    public static List<SearchItem> getBTLibrary(String url) { return list(url, TABLE); }
    public static List<SearchItem> getBTMye(String url) { return list(url, LIST); }
    public static List<SearchItem> getBTUrl(String url) { return list(url, CARDS); }
    public static List<SearchItem> getBTtuz(String url) { return list(url, LIST); }
    public static List<SearchItem> getBtSow(String url) { return list(url, LIST); }
    public static List<SearchItem> getBtanb(String url) { return list(url, TABLE); }
    public static List<SearchItem> getBtdao(String url) { return list(url, LIST); }
    public static List<SearchItem> getCiLiBa(String url) { return list(url, CARDS); }
    public static List<SearchItem> getCiLiHome(String url) { return list(url, LIST); }
    public static List<SearchItem> getCiliZZ(String url) { return list(url, TABLE); }
    public static List<SearchItem> getDHTLink(String url) { return list(url, CARDS); }
    public static List<SearchItem> getDHTSeek(String url) { return list(url, LIST); }
    public static List<SearchItem> getDiaoSiSou(String url) { return list(url, CARDS); }
    public static List<SearchItem> getFeiKeBT(String url) { return list(url, CARDS); }
    public static List<SearchItem> getH31BTS(String url) { return list(url, LIST); }
    public static List<SearchItem> getKaixinCL(String url) { return list(url, LIST); }
    public static List<SearchItem> getMagnetSO(String url) { return list(url, TABLE); }
    public static List<SearchItem> getNanRenCiLi(String url) { return list(url, CARDS); }
    public static List<SearchItem> getNimasou(String url) { return list(url, TABLE); }
    public static List<SearchItem> getNyaa(String url) { return list(url, TABLE); }
    public static List<SearchItem> getRunBt(String url) { return list(url, CARDS); }
    public static List<SearchItem> getSkrbt(String url) { return list(url, TABLE); }
    public static List<SearchItem> getSoSoCL(String url) { return list(url, CARDS); }
    public static List<SearchItem> getYouZiBT(String url) { return list(url, CARDS); }
    public static List<SearchItem> getZhongzisou(String url) { return list(url, LIST); }
    public static List<SearchItem> getZooqle(String url) { return list(url, LIST); }
    public static List<SearchItem> getbtchili(String url) { return list(url, LIST); }
    public static List<SearchItem> getbtdad(String url) { return list(url, TABLE); }
    public static List<SearchItem> getciligou(String url) { return list(url, CARDS); }
    public static List<SearchItem> getcilihai(String url) { return list(url, LIST); }
    public static List<SearchItem> getcilitt(String url) { return list(url, LIST); }
    public static List<SearchItem> getclm(String url) { return list(url, LIST); }
    public static List<SearchItem> getclp(String url) { return list(url, LIST); }
    public static List<SearchItem> geteclzz(String url) { return list(url, LIST); }
    public static List<SearchItem> getsokankan(String url) { return list(url, LIST); }

    // the engines whose fragments ask AESURL by their engine id
    public static List<SearchItem> getBTKitty(String url) { return list(url, LIST); }
    public static List<SearchItem> getCiliFanHao(String url) { return list(url, CARDS); }
    public static List<SearchItem> getRenRenCL(String url) { return list(url, TABLE); }
    public static List<SearchItem> getTorrentProject(String url) { return list(url, TABLE); }
    public static List<SearchItem> getYuHuaGe(String url) { return list(url, LIST); }
    public static List<SearchItem> getZhaiNanBT(String url) { return list(url, LIST); }
    public static List<SearchItem> getZhongziba(String url) { return list(url, CARDS); }
    /**
     * Used by the two sort-choice fragments, which build their own page addresses.
     */
    public static List<SearchItem> getZuiJiaCl(String url) { return list(url, TABLE); }
    public static List<SearchItem> getZuiXinCL(String url) { return list(url, CARDS); }

    /** The hot list of the app's own server: SERVERURI + "hot?keyword=…&page=N". */
    public static List<SearchItem> getHot(String keyword, int page) {
        // With no server address set, the method returns null without making a request.
        if (StringUtils.isEmpty(CommUtil.SERVERURI)) {
            return null;
        }
        try {
            String server = CommUtil.SERVERURI.endsWith("/") ? CommUtil.SERVERURI : CommUtil.SERVERURI + "/";
            // Keyword "a b" with page 2 gives ".../hot?keyword=a+b&page=2". The answer is read
            // with the CARDS markup.
            return list(server + "hot?keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&page=" + page, CARDS);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The magnet link of a BTHaHa detail page, null when there is none. */
    public static String getbthahahash(String detailurl) {
        try {
            // jsoup's attr gives the href of the first matching link, or "" when none matches.
            // That "" is turned into null below.
            String magnet = fetch(detailurl).select("a[href^=magnet:]").attr("href");
            return magnet.isEmpty() ? null : magnet;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * btdict: POSTs the BtdictRequestPO JSON to the address of Constant.ID_BTDICT and reads
     * {"data":[{"fileName","fileSize","createDate","magnet"}, …]}.
     */
    public static List<SearchItem> getbtdict(String json) {
        try {
            // An address that cannot be parsed throws inside the try, so the method returns null.
            Request request = new Request.Builder().url(AESURL.decode(Constant.ID_BTDICT)).header("User-Agent", UA)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build();
            // Try-with-resources closes the response so its connection is released even when
            // parsing throws.
            try (Response response = client().newCall(request).execute()) {
                // A non-2xx status or missing body gives null rather than an empty list.
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                // Gson fills only fields whose names match JSON keys. Absent keys stay null, and
                // empty input makes answer null, which the next check turns into an empty list.
                BtdictAnswer answer = new Gson().fromJson(response.body().string(), BtdictAnswer.class);
                List<SearchItem> list = new ArrayList<>();
                if (answer != null && answer.data != null) {
                    for (BtdictFile file : answer.data) {
                        // The detail link is null because a btdict answer carries the magnet link
                        // directly.
                        list.add(item(file.fileName, file.fileSize, file.createDate, null, file.magnet));
                    }
                }
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Fetches url and reads one item per row with the selectors of one markup. */
    private static List<SearchItem> list(String url, String[] sel) {
        try {
            List<SearchItem> list = new ArrayList<>();
            // A fetch failure throws, so list gives null. A page whose row selector matches
            // nothing gives an empty list.
            for (Element row : fetch(url).select(sel[0])) {
                list.add(item(row.select(sel[1]).text(), row.select(sel[2]).text(), row.select(sel[3]).text(),
                        row.select(sel[1]).attr("abs:href"), row.select(sel[4]).attr("href")));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * jsoup's get() throws on a non-success status or a non-HTML answer, which reaches the
     * callers' catch as null.
     */
    private static Document fetch(String url) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        headers.put("Accept-Encoding", "gzip, deflate");
        headers.put("Accept-Language", "zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3");
        headers.put("Connection", "close");
        headers.put("Upgrade-Insecure-Requests", "1");
        // Connection "close" and a 15-second timeout apply to every page load made through list
        // and getbthahahash.
        return Jsoup.connect(url).userAgent(UA).headers(headers).timeout(15000).get();
    }

    /**
     * Any argument may be null; it is stored as given.
     */
    private static SearchItem item(String title, String size, String time, String detail, String magnet) {
        SearchItem item = new SearchItem();
        item.setTitle(title);
        item.setSize(size);
        item.setTime(time);
        item.setMagenturi(detail);
        item.setMagentcode(magnet);
        return item;
    }

    /**
     * Synchronized so two first callers cannot build two clients; later calls reuse the same
     * instance and its connection pool.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Field names mirror the JSON keys read by Gson; renaming one leaves it null after parsing.
     */
    private static class BtdictAnswer {
        List<BtdictFile> data;
    }

    /**
     * Same rule: each field name must equal its key in a "data" entry.
     */
    private static class BtdictFile {
        String fileName;
        String fileSize;
        String createDate;
        String magnet;
    }
}
