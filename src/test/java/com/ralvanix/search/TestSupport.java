package com.ralvanix.search;

import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.GridView;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.ralvanix.search.data.DataHelper;
import com.ralvanix.search.po.EngineItemPO;
import com.ralvanix.search.po.EngineRootPO;
import com.ralvanix.search.util.CommUtil;
import com.ralvanix.search.util.Constant;
import com.ralvanix.search.util.SharePersistent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import stubsites.StubSites;

/**
 * Shared test set-up: the stand-in sites, the app's static settings reset to their defaults,
 * stored engine lists, and waiting for the io-thread loads to reach the main thread.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Starts the stand-in sites and resets the static configuration that MainActivity's homepo
     * sets, so each test starts from the built-in settings.
     */
    public static StubSites sites() throws Exception {
        StubSites sites = StubSites.start();
        for (Field field : Constant.class.getFields()) {
            if (field.getName().startsWith("ADDRESS_")) {
                field.set(null, "");
            }
        }
        CommUtil.SERVERURI = sites.base();
        // Each test has its own external storage folder; BASEPATH was fixed when CommUtil loaded.
        CommUtil.BASEPATH = Environment.getExternalStorageDirectory() + "/deepsearch/";
        // FileProvider keeps the roots it resolved first in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        CommUtil.WCWURI = sites.base() + "files/doff.apk";
        CommUtil.WCWBROURI = sites.base() + "files/doff.apk";
        CommUtil.UPDATEURI = sites.base() + "files/update.apk";
        CommUtil.ADOPEN = false;
        CommUtil.ADTYPE = 1;
        CommUtil.HONGBAOOPEN = false;
        DataHelper.clearhistory();
        return sites;
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Stores an engine list in which the given ids are open, in this order. */
    public static void storeEngines(String... ids) {
        EngineRootPO root = new EngineRootPO();
        for (int i = 0; i < ids.length; i++) {
            EngineItemPO item = new EngineItemPO();
            item.setId(ids[i]);
            item.setName(ids[i]);
            item.setIsopen(true);
            item.setShoworder(i + 1);
            root.getList().add(item);
        }
        SharePersistent.getInstance().updateengine(RuntimeEnvironment.getApplication(), new Gson().toJson(root));
    }

    /** Opens the result screen for a keyword, the way MainActivity does. */
    public static SearchActivity openSearch(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("keyword", keyword);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().visible().get();
    }

    /** The fragment of the tab that is shown. */
    public static Fragment currentTab(SearchActivity activity) {
        ViewPager pager = activity.findViewById(R.id.resultviewpager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /** Taps the item with this menu id in a result sheet, as a tap on its grid cell does. */
    public static void chooseInSheet(Dialog sheet, int itemId) {
        GridView grid = sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no sheet item " + itemId);
    }

    /** The catalog's info hash of the torrent with this title. */
    public static String hashOf(String title) throws Exception {
        for (String line : Files.readAllLines(new File(StubSites.CATALOG).toPath())) {
            String[] cols = line.split("\t");
            if (!line.startsWith("#") && cols[0].equals(title)) {
                return cols[5];
            }
        }
        throw new AssertionError("not in catalog: " + title);
    }

    /** Request headers of the last request that a {@link #servePage} server answered. */
    public static volatile Headers lastPageRequest;

    /**
     * Starts a local server that answers every path with this markup after the delay, for pages
     * the stand-in sites never make (odd rows, short magnet links); returns its address.
     */
    public static String servePage(String html, long delayMillis) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", ex -> {
            lastPageRequest = ex.getRequestHeaders();
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        // started from a daemon thread, so its dispatcher is a daemon too and never keeps the JVM up
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The bytes the stand-in serves at this address. */
    public static byte[] fetch(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
