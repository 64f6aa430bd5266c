/*
 * Checks how MainActivity applies the configuration passed to it as the "homepo" extra: engine
 * addresses, the notice and red-packet card, the ad banner row in result lists, and the update
 * offer. setUp builds a default configuration with version code 1. Each test changes fields on it
 * before launch() starts MainActivity with it. Result lists come from the local sites that
 * TestSupport.sites() starts, and that call also resets the static CommUtil and Constant settings
 * these tests read back. loadedList opens SearchActivity and keeps it in the search field, which
 * later steps need for clicks and started intents.
 */
package com.ralvanix.search;

import static com.ralvanix.search.TestSupport.currentTab;
import static com.ralvanix.search.TestSupport.openSearch;
import static com.ralvanix.search.TestSupport.storeEngines;
import static com.ralvanix.search.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvanix.search.fragment.SearchResultFragment;
import com.ralvanix.search.po.SearchItem;
import com.ralvanix.search.po.WanciwangPO;
import com.ralvanix.search.po.WanciwangVersionPO;
import com.ralvanix.search.util.CommUtil;
import com.ralvanix.search.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubsites.StubSites;

/** The configuration MainActivity gets from the app's server as the extra "homepo". */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {
    /**
     * Used only as the suffix of a system property key; the value is taken as given.
     */
    private static final String CLM_CODE = "C8969D9C663087B2CEE1DDDB71AF131A48D3BDF51C03A1930B1178B66D1BE6C6";

    private StubSites sites;
    private WanciwangPO homepo;
    /**
     * Set only by loadedList, so it stays null in tests that never open a result list.
     */
    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        sites = TestSupport.sites();
        // Granted up front so that any check for WRITE_EXTERNAL_STORAGE passes, for example before
        // the update download writes under CommUtil.BASEPATH.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        homepo = new WanciwangPO();
        homepo.setUpdateuri("https://downloads.example/browser-update");
        homepo.setNotice("server notice");
        // The tests treat version code 1 as the installed one: sameVersionShowsNoDialog expects no
        // dialog with it, while tests that set 2 expect the update dialog.
        homepo.setVersion(version(1));
    }

    // ---- engine addresses ----

    @Test
    public void engineAddressReplacesAesurlSetting() throws Exception {
        String key = "aesurl." + CLM_CODE;
        String saved = System.getProperty(key);
        // Points the setting at a path other than btclm's, so rows loading in loadedList show that
        // the homepo address took precedence.
        System.setProperty(key, sites.base() + "nowhere/");
        try {
            homepo.setClm(sites.address("btclm"));
            launch();
            assertEquals(sites.address("btclm"), Constant.ADDRESS_CLM);
            assertTrue(loadedList().getAdapter().getItemCount() > 0);
        } finally {
            if (saved == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, saved);
            }
        }
    }

    // ---- notice and red-packet card ----

    @Test
    public void noticeAndRedPacketCardShow() {
        homepo.setHongbaoopen(true);
        homepo.setHongbaostr("red packet 123");
        MainActivity main = launch();
        assertEquals("server notice", ((TextView) main.findViewById(R.id.notice)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_cardview3).getVisibility());
        assertEquals("red packet 123", ((TextView) main.findViewById(R.id.adtitle)).getText().toString());
    }

    @Test
    public void redPacketCardGoneWithoutHongbao() {
        // setUp never sets hongbaoopen, and sites() resets CommUtil.HONGBAOOPEN to false.
        assertEquals(View.GONE, launch().findViewById(R.id.cv_cardview3).getVisibility());
    }

    // ---- ad banner in result lists ----

    @Test
    public void bannerRowOfType1UsesAdHeader() throws Exception {
        View banner = bannerRow(1);
        assertEquals(R.layout.ad_header, banner.getSourceLayoutResId());
        assertEquals("ad text", ((TextView) banner.findViewById(R.id.magnetinfo)).getText().toString());
        // The ad_header layout carries an image for the adimg address that bannerList sets.
        assertTrue(banner.findViewById(R.id.head) instanceof ImageView);
    }

    @Test
    public void bannerRowOfOtherTypeUsesXiaomi() throws Exception {
        View banner = bannerRow(2);
        assertEquals(R.layout.xiaomi, banner.getSourceLayoutResId());
        assertEquals("ad text", ((TextView) banner.findViewById(R.id.magnetinfo)).getText().toString());
    }

    @Test
    public void firstResultRowUnderBannerActsOnResultZero() throws Exception {
        RecyclerView list = bannerList(1);
        // With the banner at position 0, adapter position 1 is the first search result, so the
        // copy should use results.get(0).
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        TestSupport.chooseInSheet(ShadowDialog.getLatestDialog(), R.id.copy);
        // Reads the fragment's private result list by reflection to get the expected magnet code.
        @SuppressWarnings("unchecked")
        List<SearchItem> results = (List<SearchItem>) field(SearchResultFragment.class, "result")
                .get(currentTab(search));
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(results.get(0).getMagentcode(), clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void tappingBannerOpensAdUrl() throws Exception {
        RecyclerView list = bannerList(1);
        // Position 0 is the banner row, not a result.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://ads.example/landing", started.getDataString());
    }

    // ---- update offer ----

    @Test
    public void newerVersionShowsUpdateDialog() {
        homepo.setVersion(version(2));
        launch();
        AlertDialog dialog = updateDialog();
        assertTrue(dialog.isShowing());
        assertEquals("what is new", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void updateDownloadsApkAndStartsInstall() throws Exception {
        homepo.setVersion(version(2));
        final MainActivity main = launch();
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the click alone; the download's messages wait
        // After the click, the most recent dialog is the progress dialog, not the update dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertNotNull(progress.findViewById(R.id.upprogress));
        // Idles the main looper until the download finishes and the install intent is started, or
        // fails after 20 seconds.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("deepsearch.fileprovider", install.getData().getAuthority());
        byte[] served = TestSupport.fetch(sites.base() + "files/update.apk");
        // The saved 1.apk must match byte for byte what the server returns for the same address.
        assertArrayEquals(served, Files.readAllBytes(new File(CommUtil.BASEPATH, "1.apk").toPath()));
        assertFalse(progress.isShowing());
    }

    @Test
    public void failedUpdateDownloadSaysSoAndOffersTheUpdateAgain() throws Exception {
        int closed;
        // The socket closes at the end of the try, so the port is left free and connections to it
        // are refused unless something else binds it in the meantime.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        File notAFolder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "not-a-folder");
        // createNewFile returns true only if nothing existed there, which guarantees a plain file
        // takes the folder's place.
        assertTrue(notAFolder.createNewFile());
        // nothing listens at the address; then the download folder is a file, so 1.apk cannot be made
        String[][] cases = {{"http://127.0.0.1:" + closed + "/update.apk", CommUtil.BASEPATH},
                {sites.base() + "files/update.apk", notAFolder + "/"}};
        for (String[] c : cases) {
            homepo.setVersion(version(2));
            homepo.getVersion().setVersionuri(c[0]);
            // Not restored here; the next test's sites() call resets BASEPATH.
            CommUtil.BASEPATH = c[1];
            launch();
            updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Dialog progress = ShadowDialog.getLatestDialog();
            TextView title = progress.findViewById(R.id.title);
            // Polls because the download runs off the main thread and changes the title only
            // through tasks on the main looper.
            waitFor(() -> "新版本下载失败".equals(title.getText().toString()));
            // Runs tasks posted up to one second ahead, after which the progress dialog must be
            // closed and the update offered again.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertFalse(c[0], progress.isShowing());
            // The identity check makes sure the most recent dialog is a new one, not the progress
            // dialog found before.
            assertTrue(c[0], updateDialog() != progress && updateDialog().isShowing());
        }
    }

    @Test
    public void browserUpdateOpensUpdateUri() {
        homepo.setVersion(version(2));
        MainActivity main = launch();
        // The negative button is the browser update, which opens updateuri instead of downloading.
        updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://downloads.example/browser-update", started.getDataString());
        assertEquals("https://downloads.example/browser-update", CommUtil.UPDATEURI);
    }

    @Test
    public void sameVersionShowsNoDialog() {
        launch();
        // Robolectric clears recorded dialogs between tests, so any dialog here came from this
        // launch.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- helpers ----

    private WanciwangVersionPO version(int code) {
        WanciwangVersionPO v = new WanciwangVersionPO();
        v.setVersioncode(code);
        v.setVersiondes("what is new");
        // Every version points its download at the local update.apk unless a test overrides
        // versionuri.
        v.setVersionuri(sites.base() + "files/update.apk");
        return v;
    }

    private MainActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("homepo", homepo);
        // setup() runs create, start and resume; visible() attaches the views so that findViewById
        // and clicks work.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
    }

    private AlertDialog updateDialog() {
        // Returns the most recent dialog of any kind; the cast fails if that dialog is not an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Searches "ubuntu" on the btclm tab and waits until its list shows rows. */
    private RecyclerView loadedList() throws Exception {
        // Must come before openSearch, which builds its tabs from the stored engine list.
        storeEngines("btclm");
        search = openSearch("ubuntu");
        Fragment tab = currentTab(search);
        final RecyclerView list = tab.getView().findViewById(R.id.swipe_target);
        // More than one child means the list has drawn at least two rows, for example the banner
        // and one result when ads are on.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 1);
        return list;
    }

    private RecyclerView bannerList(int adtype) throws Exception {
        // Only takes effect in the MainActivity that launch() starts next, which must run before
        // the search opens.
        homepo.setAdopen(true);
        homepo.setAdtype(adtype);
        homepo.setAdstr("ad text");
        homepo.setAdimg(sites.base() + "files/ad.png");
        homepo.setAdurl("https://ads.example/landing");
        launch();
        return loadedList();
    }

    private View bannerRow(int adtype) throws Exception {
        // With adopen set, adapter position 0 holds the banner row.
        return bannerList(adtype).findViewHolderForAdapterPosition(0).itemView;
    }

    private static java.lang.reflect.Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds private fields declared on this exact class only, not inherited
        // ones.
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
