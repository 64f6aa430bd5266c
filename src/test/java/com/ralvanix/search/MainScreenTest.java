/*
 * Drives the main screen through Robolectric and checks what it stores and starts. The search
 * history tests cover the five-item limit, order, prefix filtering, restart, clearing and
 * clicking. The engine settings tests cover listing and on/off switching against stored JSON.
 * Other tests cover the style choice, share and rate intents, the red-packet flow with and without
 * its target app, and the demo screen's rows and rating. Helpers push real key and touch events
 * and idle the main looper so posted work runs. They read suggestion rows in screen order and wait
 * with TestSupport.waitFor for results that publish later.
 */
package com.ralvanix.search;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvanix.search.data.DataHelper;
import com.ralvanix.search.po.EngineItemPO;
import com.ralvanix.search.po.EngineRootPO;
import com.ralvanix.search.po.SearchRecordPO;
import com.ralvanix.search.util.CommUtil;
import com.ralvanix.search.util.SearchRecordUtil;
import com.ralvanix.search.util.SharePersistent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Main screen: search history, engine settings, style, share, rate, red packet; the demo tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * One more keyword than the history keeps, so the oldest must drop out.
     */
    private static final List<String> SIX = asList("k1", "k2", "k3", "k4", "k5", "k6");
    /**
     * What remains after searching SIX: the newest first, k1 gone.
     */
    private static final List<String> LAST_FIVE = asList("k6", "k5", "k4", "k3", "k2");
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The stored engine list and rating flags are read through this one instance.
     */
    private final SharePersistent prefs = SharePersistent.getInstance();

    /**
     * Runs before every test.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.sites();
    }

    // --- search history ---

    @Test
    public void focusShowsLastFiveSearchesNewestFirst() throws Exception {
        // The saved records must already be trimmed to five before the suggestions are checked.
        MainActivity main = main();
        for (String k : SIX) search(main, k);
        assertEquals(LAST_FIVE, saved());
        focus(main);
        assertShown(main, LAST_FIVE);
        // the oldest is gone from the suggestions too, not only from the saved records
        ((EditText) main.findViewById(R.id.search_bar_text)).setText("k1");
        // Waits past the suggestion filter's delay so the result for "k1" has been published.
        Thread.sleep(450);
        assertShown(main, asList());
    }

    @Test
    public void typingFiltersHistoryByCaseInsensitivePrefix() throws Exception {
        MainActivity main = main();
        for (String k : asList("Ubuntu", "debian", "ubuntu server")) search(main, k);
        focus(main);
        ((EditText) main.findViewById(R.id.search_bar_text)).setText("UB");
        // "UB" matches both ubuntu entries regardless of case, newest first, and leaves out
        // "debian".
        assertShown(main, asList("ubuntu server", "Ubuntu"));
    }

    @Test
    public void historySurvivesRestartInSameOrder() throws Exception {
        MainActivity first = main();
        for (String k : SIX) search(first, k);
        // The new activity must rebuild the same five, in the same order, from what was saved.
        DataHelper.clearhistory();
        MainActivity second = main();
        focus(second);
        assertShown(second, LAST_FIVE);
    }

    @Test
    public void clearTextAndDrawerItemEmptyHistory() throws Exception {
        MainActivity main = main();
        search(main, "ubuntu");
        // Two routes to the same result: the clear button here, and the drawer item below. Each
        // must empty the records and show the toast.
        main.findViewById(R.id.clear).performClick();
        assertEmptyHistoryWithToast(main);

        search(main, "debian");
        nav(main, R.id.nav_clear);
        assertEmptyHistoryWithToast(main);
    }

    @Test
    public void suggestionClickOpensSearchWithThatKeyword() throws Exception {
        MainActivity main = main();
        search(main, "ubuntu");
        search(main, "debian");
        // Drops intents still queued, so the next read returns the one started by the click.
        shadowOf(main).clearNextStartedActivities();
        focus(main);
        assertShown(main, asList("debian", "ubuntu"));
        // Rows are in screen order, so index 1 is the older keyword, "ubuntu".
        rows(main).get(1).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ubuntu", started.getStringExtra("keyword"));
    }

    // --- engine settings ---

    @Test
    public void settingListsEveryEngineByName() throws Exception {
        RecyclerView list = openSetting(main()).findViewById(R.id.enginelist);
        List<String> names = new ArrayList<>(), expected = new ArrayList<>();
        for (EngineItemPO e : ((DeepSearchApplication) app).getallengine(true)) expected.add(e.getName());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(text(row(list, i), R.id.enginename));
        // The engines are stored reversed, yet both lists must come back in showorder order.
        assertEquals(asList("btso", "diaosisou", "btcat", "btdao"), expected);
        assertEquals(expected, names);
    }

    @Test
    public void switchingEngineOffHidesItsTabAndOnRestoresIt() throws Exception {
        RecyclerView list = openSetting(main()).findViewById(R.id.enginelist);

        // Row 1 is diaosisou. One click turns its stored isopen off and its tab disappears.
        row(list, 1).findViewById(R.id.engineswitch).performClick();
        assertFalse(storedOpen("diaosisou"));
        assertEquals(asList("btso", "btcat", "btdao"), tabs(TestSupport.openSearch("ubuntu")));

        // A second click on the same switch turns it back on and restores the tab in its place.
        row(list, 1).findViewById(R.id.engineswitch).performClick();
        assertTrue(storedOpen("diaosisou"));
        assertEquals(asList("btso", "diaosisou", "btcat", "btdao"), tabs(TestSupport.openSearch("ubuntu")));
    }

    // --- main-screen extras ---

    @Test
    public void styleChoiceIsSavedAndCheckedOnNextStart() throws Exception {
        MainActivity main = main();
        // newstyle is checked when nothing has been chosen yet.
        assertTrue(((RadioButton) main.findViewById(R.id.newstyle)).isChecked());
        main.findViewById(R.id.jdstyle).performClick();
        // The saved value for jdstyle is 2, and a fresh activity must check jdstyle from it.
        assertEquals(2, prefs.getFengge(app));
        assertTrue(((RadioButton) main().findViewById(R.id.jdstyle)).isChecked());
    }

    @Test
    public void shareTextAndDrawerItemSendShareChooser() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.share).performClick();
        // Each getNextStartedActivity call takes one intent from the queue, so the two chooser
        // checks do not see the same intent.
        assertShareChooser(shadowOf(main).getNextStartedActivity());
        nav(main, R.id.nav_share);
        assertShareChooser(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rateOpensMarketPage() throws Exception {
        MainActivity main = main();
        nav(main, R.id.nav_rate);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The market URI carries the app's package name.
        assertEquals("market://details?id=com.ralvanix.search", started.getDataString());
    }

    @Test
    public void redPacketCopiesCodeAndOpensAlipay() throws Exception {
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers the alipay component with a launcher filter so the app can resolve and start
        // it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(alipay);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(alipay, launcher);
        MainActivity main = openRedPacket();
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold non-empty text before the app is opened.
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().length() > 0);
        assertEquals(main.getString(R.string.copyied), ShadowToast.getTextOfLatestToast());
        assertEquals(alipay, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void redPacketWithoutAlipayShowsError() throws Exception {
        MainActivity main = openRedPacket();
        // With no alipay component registered, the start throws and the app shows this error
        // toast.
        assertEquals("未安装支付宝或版本过低,请手动打开支付宝客户端", ShadowToast.getTextOfLatestToast());
    }

    // --- demo screen ---

    @Test
    public void demoLoadsIpzAndRatingMarksDiaosisou() throws Exception {
        // visible() is needed so the list lays out child rows to count.
        DempActivity demo = Robolectric.buildActivity(DempActivity.class).setup().visible().get();
        RecyclerView rows = demo.findViewById(R.id.swipe_target);
        TestSupport.waitFor(() -> rows.getChildCount() == 2); // the catalog's two "IPZ ..." rows
        for (int i = 0; i < 2; i++) {
            String title = text(rows.getChildAt(i), R.id.magnetinfo);
            // Each title must contain "ipz" in any case; the title is passed as the failure
            // message.
            assertTrue(title, title.toLowerCase().contains("ipz"));
        }
        RatingBar bar = demo.findViewById(R.id.rate);
        tap(bar); // a tap at 70% of the bar's width: a rating from the user
        assertEquals(View.GONE, bar.getVisibility());
        // The rating is recorded for this demo's engine only; btdao stays unrated.
        assertTrue(prefs.getrateBoolean(demo, "diaosisou"));
        assertFalse(prefs.getrateBoolean(demo, "btdao"));
    }

    // --- helpers ---

    private static MainActivity main() {
        // Each call builds a fresh activity that reads whatever earlier steps stored.
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    /** Shows the red-packet card, taps open; starting a missing activity throws, as on a device. */
    private MainActivity openRedPacket() {
        // Set before main() so the red-packet card is built visible.
        CommUtil.HONGBAOOPEN = true;
        MainActivity main = main();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_cardview3).getVisibility());
        // Must be on before the click so a missing target raises an exception instead of being
        // silently recorded.
        shadowOf((android.app.Application) app).checkActivities(true);
        main.findViewById(R.id.open).performClick();
        return main;
    }

    private static void focus(MainActivity main) {
        main.findViewById(R.id.search_bar_text).requestFocus();
        // Runs the focus handlers' posted work so the suggestions are shown.
        ShadowLooper.idleMainLooper();
    }

    private static void search(MainActivity main, String keyword) throws Exception {
        EditText input = main.findViewById(R.id.search_bar_text);
        input.requestFocus();
        input.setText(keyword);
        // through the window, so the key reaches whichever view has focus, as on a device
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The sleep runs before idling so that delayed work is due when the looper runs.
        Thread.sleep(450); // let the suggestion filter for the typed text (250 ms) publish first
        ShadowLooper.idleMainLooper();
        // Also consumes the started intent, so later reads start from a clean queue.
        assertEquals(keyword, shadowOf(main).getNextStartedActivity().getStringExtra("keyword"));
    }

    /** Suggestion rows on screen, top to bottom (the list may lay its data out bottom-up). */
    private static List<View> rows(MainActivity main) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.suggestions_list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        // Child index order need not match what the user sees.
        rows.sort(Comparator.comparingInt(View::getTop));
        return rows;
    }

    private static List<String> shown(MainActivity main) {
        // Each row's text comes from its body view.
        return rows(main).stream().map(row -> text(row, R.id.body)).collect(toList());
    }

    private static void assertShown(MainActivity main, List<String> expected) throws Exception {
        // Waits until the count matches, so filtering that publishes later is done before the
        // exact order is compared.
        TestSupport.waitFor(() -> shown(main).size() == expected.size());
        assertEquals(expected, shown(main));
    }

    private List<String> saved() {
        List<SearchRecordPO> record = SearchRecordUtil.getRecord(app);
        // A missing record list counts as empty.
        return record == null ? asList() : record.stream().map(SearchRecordPO::getKeyword).collect(toList());
    }

    private void assertEmptyHistoryWithToast(MainActivity main) throws Exception {
        // The toast text is checked first because focus() and later steps could show other toasts.
        assertEquals("已经清除搜索记录", ShadowToast.getTextOfLatestToast());
        assertTrue(saved().isEmpty());
        focus(main);
        assertShown(main, asList());
    }

    private static void nav(MainActivity main, int itemId) {
        // Calls the drawer listener directly with the menu item instead of opening the drawer,
        // then runs posted work.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(itemId));
        ShadowLooper.idleMainLooper();
    }

    private void assertShareChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, whose text is the share2 string followed by
        // CommUtil.UPDATEURI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.share2) + CommUtil.UPDATEURI, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Engines btso, diaosisou, btcat, btdao (showorder 1..4, stored in reverse); taps "setting". */
    private EngineSettingActivity openSetting(MainActivity main) {
        storeEnginesOutOfOrder("btso", "diaosisou", "btcat", "btdao");
        main.findViewById(R.id.setting).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The setting button must start EngineSettingActivity; it is then built visible so its
        // rows exist.
        assertEquals(EngineSettingActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(EngineSettingActivity.class, started).setup().visible().get();
    }

    private static View row(RecyclerView list, int pos) {
        // Needs the row laid out; a position with no view holder gives null and this throws.
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void storeEnginesOutOfOrder(String... ids) {
        TestSupport.storeEngines(ids);
        // Reads the stored JSON and reverses its list, so the stored order is the opposite of
        // showorder.
        EngineRootPO root = new Gson().fromJson(prefs.getengine(app), EngineRootPO.class);
        Collections.reverse(root.getList());
        prefs.updateengine(app, new Gson().toJson(root));
    }

    private boolean storedOpen(String id) {
        // Reads the stored JSON on each call, so it sees what the switch just wrote.
        for (EngineItemPO e : new Gson().fromJson(prefs.getengine(app), EngineRootPO.class).getList()) {
            if (e.getId().equals(id)) return e.isIsopen();
        }
        // A missing id fails the test instead of passing as false.
        throw new AssertionError("not stored: " + id);
    }

    private static List<String> tabs(SearchActivity search) {
        TabLayout tabs = search.findViewById(R.id.tl_indicator);
        List<String> out = new ArrayList<>();
        // Tab labels come out in tab order, which is compared directly.
        for (int i = 0; i < tabs.getTabCount(); i++) out.add(tabs.getTabAt(i).getText().toString());
        return out;
    }

    private static void tap(View view) {
        // Both events share one timestamp, so the pair reads as a tap at mid-height.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The tap lands at 0.7 of the bar's width, so the bar gets a rating that is flagged as
            // coming from the user.
            view.onTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() * 0.7f, view.getHeight() / 2f, 0));
        }
    }
}
