/*
 * Robolectric tests that open SearchActivity for "ubuntu", tap the first result row of each engine
 * tab and drive the BottomSheet that appears. The engines are btso and btfox, one for each result
 * fragment base class. Each test checks what the picked item leaves behind: the clipboard, toasts,
 * started activities or services, and files. sheet() sets the magnet field that later assertions
 * compare against, so it must run before any check on magnet. The install tests run
 * DownloadService by hand through runService. The rating test touches a tab's RatingBar and checks
 * that SharePersistent keeps the bar hidden on a later search.
 */
package com.ralvanix.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.ralvanix.search.util.CommUtil;
import com.ralvanix.search.util.SharePersistent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import stubsites.StubSites;

/** The bottom sheet's actions on a chosen result, and rating an engine. */
@RunWith(RobolectricTestRunner.class)
public class ResultActionsTest {
    /** One engine per base class: btso (SearchResultFragment), btfox (SearchResultFragment2). */
    private static final String[] ENGINES = {"btso", "btfox"};
    /**
     * The component these tests register as installed. Under checkActivities(true), a start
     * succeeds only if this component and its magnet VIEW filter are registered with the package
     * manager.
     */
    private static final ComponentName XUNLEI = new ComponentName("com.xunlei.downloadprovider",
            "com.xunlei.downloadprovider.launch.dispatch.mocklink.LinkBHOActivity");

    private StubSites sites;
    private Application app;
    /** The magnet the stand-in site gives the tapped row: its hash plus dn = its title. */
    private String magnet;

    /**
     * Stores the engines before every test, so each openSearch shows btso at tab 0 and btfox at
     * tab 1; tab() relies on that order.
     */
    @Before
    public void setUp() throws Exception {
        sites = TestSupport.sites();
        app = RuntimeEnvironment.getApplication();
        TestSupport.storeEngines(ENGINES);
    }

    @Test
    public void copyPutsMagnetOnClipboard() throws Exception {
        // Each pass opens a fresh search through sheet(), which resets magnet before the clipboard
        // check.
        for (String engine : ENGINES) {
            TestSupport.chooseInSheet(sheet(engine), R.id.copy);
            ClipboardManager cm = app.getSystemService(ClipboardManager.class);
            assertEquals(engine, magnet, cm.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(app.getString(R.string.copyied), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void shareSendsMagnetThroughChooser() throws Exception {
        for (String engine : ENGINES) {
            TestSupport.chooseInSheet(sheet(engine), R.id.share);
            Intent send = chosen();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // The shared text is share1, then the magnet, then share2 and UPDATEURI, joined by
            // commas in exactly that order.
            assertEquals(engine, app.getString(R.string.share1) + magnet + "," + app.getString(R.string.share2)
                    + "," + CommUtil.UPDATEURI, send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void xunleiMissingShowsErrorToast() throws Exception {
        // With checkActivities(true), Robolectric refuses to start an activity that nothing
        // resolves. No handler is registered here, so the app's start fails and the error toast
        // shows instead.
        shadowOf(app).checkActivities(true);
        for (String engine : ENGINES) {
            TestSupport.chooseInSheet(sheet(engine), R.id.xunlei);
            assertEquals(engine, "无法唤醒迅雷", ShadowToast.getTextOfLatestToast());
            // Nothing may be recorded as started once the start has failed.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void xunleiInstalledGetsMagnet() throws Exception {
        shadowOf(app).checkActivities(true);
        // Registers the component, then a filter for ACTION_VIEW with the DEFAULT category and the
        // magnet scheme, so the app's intent resolves even while checkActivities is on.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(XUNLEI);
        IntentFilter magnets = new IntentFilter(Intent.ACTION_VIEW);
        magnets.addCategory(Intent.CATEGORY_DEFAULT);
        magnets.addDataScheme("magnet");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(XUNLEI, magnets);
        for (String engine : ENGINES) {
            TestSupport.chooseInSheet(sheet(engine), R.id.xunlei);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(engine, XUNLEI, started.getComponent());
            // The data must equal the built magnet exactly, including the encoded dn.
            assertEquals(magnet, started.getDataString());
        }
    }

    @Test
    public void otherWayOffersChooserForMagnet() throws Exception {
        for (String engine : ENGINES) {
            TestSupport.chooseInSheet(sheet(engine), R.id.otherway);
            Intent view = chosen();
            assertEquals(engine, Intent.ACTION_VIEW, view.getAction());
            assertEquals(magnet, view.getDataString());
        }
    }

    @Test
    public void wcwMissingInstallDownloadsDoffAndStartsInstall() throws Exception {
        // Activity checking stays on for the whole loop, so no app answers the wcw pick and the
        // install dialog is offered each time.
        shadowOf(app).checkActivities(true);
        Intent download = null;
        for (String engine : ENGINES) {
            // The positive button starts the download; idling the main looper runs the posted work
            // before the started service is read.
            installDialog(engine).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Only the last engine's download intent is kept and run after the loop.
            download = shadowOf(app).getNextStartedService();
            assertEquals(engine, DownloadService.class.getName(), download.getComponent().getClassName());
            assertEquals(CommUtil.WCWURI, download.getStringExtra("downloadUrl"));
            assertEquals(app.getString(R.string.startdown), ShadowToast.getTextOfLatestToast());
        }
        shadowOf(app).checkActivities(false); // a package installer is there
        // Runs the service synchronously. The file must land at BASEPATH/doff.apk with the same
        // bytes the site serves for WCWURI.
        runService(download);
        File apk = new File(CommUtil.BASEPATH, "doff.apk");
        assertArrayEquals(TestSupport.fetch(CommUtil.WCWURI), Files.readAllBytes(apk.toPath()));
        // After saving, the service starts an APK install: a VIEW of a content URI from the
        // deepsearch.fileprovider authority that ends in /doff.apk.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("deepsearch.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/doff.apk"));
    }

    @Test
    public void wcwMissingBrowserDownloadOpensWcwPage() throws Exception {
        shadowOf(app).checkActivities(true);
        for (String engine : ENGINES) {
            AlertDialog dialog = installDialog(engine);
            // Checking is turned off only after the dialog is up, so the browser intent is
            // recorded. It is turned back on at the end of the loop so the next engine's pick
            // again finds no app.
            shadowOf(app).checkActivities(false); // a browser is there
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            ShadowLooper.idleMainLooper();
            Intent browse = shadowOf(app).getNextStartedActivity();
            assertEquals(engine, Intent.ACTION_VIEW, browse.getAction());
            assertEquals(CommUtil.WCWBROURI, browse.getDataString());
            shadowOf(app).checkActivities(true);
        }
    }

    @Test
    public void reportThanksAndKeepsSheet() throws Exception {
        for (String engine : ENGINES) {
            BottomSheet sheet = sheet(engine);
            // The report item shows the thanks toast and leaves the sheet up, even after the
            // looper has run its posted work.
            TestSupport.chooseInSheet(sheet, R.id.cilijubao);
            assertEquals(engine, app.getString(R.string.feedbackthanks), ShadowToast.getTextOfLatestToast());
            ShadowLooper.idleMainLooper();
            assertTrue(engine, sheet.isShowing());
        }
    }

    @Test
    public void ratingSubmitsOnceAndHidesForGood() throws Exception {
        // One activity serves both tabs. Toasts are counted first, so a whole down, move and up
        // gesture must add exactly one.
        SearchActivity activity = TestSupport.openSearch("ubuntu");
        for (String engine : ENGINES) {
            View page = tab(activity, engine);
            RatingBar bar = page.findViewById(R.id.rate);
            int toasts = ShadowToast.shownToastCount();
            touch(bar, MotionEvent.ACTION_DOWN);
            touch(bar, MotionEvent.ACTION_MOVE);
            touch(bar, MotionEvent.ACTION_UP);
            assertEquals(engine, toasts + 1, ShadowToast.shownToastCount());
            assertEquals("感谢您的参与", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, bar.getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.rateinfo).getVisibility());
            // The rated flag is kept per engine id.
            assertTrue(SharePersistent.getInstance().getrateBoolean(app, engine));
        }
        // A new search reads the kept flag, so the bar starts hidden.
        SearchActivity later = TestSupport.openSearch("ubuntu");
        for (String engine : ENGINES) {
            assertEquals(engine, View.GONE, tab(later, engine).findViewById(R.id.rate).getVisibility());
        }
    }

    @Test
    public void failedDownloadStartsNoInstall() throws Exception {
        // Points at a file path on the local site that this test expects the download to fail on.
        Intent download = new Intent(app, DownloadService.class).putExtra("downloadUrl", sites.base() + "files/none.apk")
                .putExtra("filename", "doff.apk").putExtra("fileSaveDir", CommUtil.BASEPATH);
        // Creates the save folder first, so the run reaches the fetch itself.
        new File(CommUtil.BASEPATH).mkdirs();
        runService(download);
        // A failed download must start no install.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Opens the engine's tab for "ubuntu", taps its first row and returns the sheet shown. */
    private BottomSheet sheet(String engine) throws Exception {
        // Each call opens a new SearchActivity.
        View page = tab(TestSupport.openSearch("ubuntu"), engine);
        RecyclerView list = page.findViewById(R.id.swipe_target);
        // Polls until the tab's first page has rows.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Measuring and laying out at 1080×1920 makes the RecyclerView create view holders;
        // without it, findViewHolderForAdapterPosition(0) returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        String title = ((TextView) row.findViewById(R.id.magnetinfo)).getText().toString();
        // dn is the title URL-encoded as UTF-8, with URLEncoder's "+" for a space swapped for
        // "%20". For example, "Ubuntu 20.04" gives "Ubuntu%2020.04".
        magnet = "magnet:?xt=urn:btih:" + TestSupport.hashOf(title) + "&dn=" + URLEncoder.encode(title, "UTF-8").replace("+", "%20");
        row.performClick();
        if (engine.equals("btfox")) { // the detail page is read first, behind a progress dialog
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            // Waits until the progress dialog is dismissed; only then is the sheet the latest
            // dialog.
            TestSupport.waitFor(() -> !progress.isShowing());
        }
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(engine, sheet instanceof BottomSheet && sheet.isShowing());
        return (BottomSheet) sheet;
    }

    /** Shows the engine's tab and returns its view. */
    private static View tab(SearchActivity activity, String engine) {
        ViewPager pager = activity.findViewById(R.id.resultviewpager);
        // The engine's index in ENGINES is its tab position. false skips the scroll animation, and
        // idling lets the pager attach the page.
        pager.setCurrentItem(java.util.Arrays.asList(ENGINES).indexOf(engine), false);
        ShadowLooper.idleMainLooper();
        return TestSupport.currentTab(activity).getView();
    }

    /** Picks "wcw" with no lixianpan app and returns the install dialog it offers. */
    private AlertDialog installDialog(String engine) throws Exception {
        // Callers must have switched on checkActivities(true) first, so that no app answers the
        // pick.
        TestSupport.chooseInSheet(sheet(engine), R.id.wcw);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(engine, dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** The intent offered by the chooser that was just started. */
    private Intent chosen() {
        // The chooser carries the real intent under EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void runService(Intent intent) {
        // Creates the service, then calls onHandleIntent on the test thread, so the download has
        // finished when this returns.
        Robolectric.buildIntentService(DownloadService.class, intent).create().get().onHandleIntent(intent);
    }

    /** A touch at 90% of the bar's width (4 or 5 stars). */
    private static void touch(RatingBar bar, int action) {
        long now = SystemClock.uptimeMillis();
        // The down and event times are the same instant, the x is 0.9 of the width and the y is
        // the vertical middle, with no meta state.
        MotionEvent e = MotionEvent.obtain(now, now, action, bar.getWidth() * 0.9f, bar.getHeight() / 2f, 0);
        bar.dispatchTouchEvent(e);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        e.recycle();
    }
}
