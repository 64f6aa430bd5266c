/*
 * Robolectric tests that open SearchActivity and check every engine tab's titles against the
 * catalog file StubSites.CATALOG. They cover first pages, load-more, sort changes, empty results,
 * keyword highlighting, magnet resolving and odd inputs. show() selects a tab through the
 * ViewPager and waits on its isloadcomplete flag. titles() binds every adapter position into a
 * fresh holder. matches(), firstPage() and column() turn the catalog into the expected lists. Some
 * tests point Constant addresses, or system properties keyed by the aesurl constants, at local
 * pages; the properties are put back in finally blocks.
 */
package com.ralvanix.search;

import static com.ralvanix.search.TestSupport.openSearch;
import static com.ralvanix.search.TestSupport.storeEngines;
import static com.ralvanix.search.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cocosw.bottomsheet.BottomSheet;
import com.ralvanix.search.fragment.FeijiFragment;
import com.ralvanix.search.fragment.SearchResultFragment;
import com.ralvanix.search.fragment.SearchResultFragment2;
import com.ralvanix.search.util.Constant;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import stubsites.StubSites;

/** The result tabs of every engine id, seen through SearchActivity's tabs. */
@RunWith(RobolectricTestRunner.class)
public class ResultTabsTest {
    /** The 47 ids SearchActivity maps besides the 14 default ones. */
    private static final String[] OTHER_IDS = ("btkitty diaosisou btrabbit btcat magnetso nanrencili runbt seekbt feikebt "
            + "ciliba torrentkitty btanb btdao bttuz torrentproject zhizhucl alicili aoyoso bt8688 btcatme btdigg "
            + "btlibrary btmye bturl cilidb cilifanhao dhtlink h31bts kaixincili nimasou nyaa renrencl skrbt sosocl "
            + "sukebei youzibt zhainanbt zhongzicl dhtseek zuijiacl zuixincl nyaanew btdad btdict yuhuage zhongziba ciligou").split(" ");
    /**
     * System property keys the app reads for engine addresses. Tests set them to local pages and
     * restore the saved value afterwards.
     */
    private static final String ALICILI_DETAIL = "aesurl.584E280F8FECE1C5125EE1BD8A23D0564CB90912C998B6DC237702644F07D710";
    private static final String CILIDB_SEARCH = "aesurl.8720AAF681EE361FAE2C24E1303BBE872AA119A23D6FCEB309B3EFC356D6AE1A";
    private static final String CILIDB_DETAIL = "aesurl.8720AAF681EE361FAE2C24E1303BBE87C37223FDCE09A5EFDF0BAC76C0FD8DC0";
    private static final String ZHONGZICL_SEARCH = "aesurl.C616E8DF61C11B429A97415D82F89B908F1287E1D2D96EE10D06A85D149F5CE2";
    private static final String ZHONGZICL_DETAIL = "aesurl.C616E8DF61C11B429A97415D82F89B905BE709284533478F896B5C61BF4C2705";
    private static final String TORRENTKITTY_DETAIL = "aesurl.4F9E37947CC3DA1C1CAA70BBFC3CF0EA839E0874102FCAD88F6B57DD4752C2CB";
    /** A magnet link with a 32-character base32 hash: 52 characters in all. */
    private static final String SHORT_MAGNET = "magnet:?xt=urn:btih:MFRGGZDFMZTWQ2LKNNWG23TPOBYXE43U";
    // catalog columns: 0 title, 2 bytes, 3 date, 4 hits, 5 hash
    private static final Comparator<String[]> NEWEST = Comparator.comparing((String[] r) -> r[3]).reversed();
    /**
     * Negating the parsed bytes sorts largest first; HOTTEST does the same with the hits column.
     */
    private static final Comparator<String[]> LARGEST = Comparator.comparingLong((String[] r) -> -Long.parseLong(r[2]));
    private static final Comparator<String[]> HOTTEST = Comparator.comparingLong((String[] r) -> -Long.parseLong(r[4]));

    private StubSites sites;

    @Before
    public void setUp() throws Exception {
        sites = TestSupport.sites();
    }

    @Test
    public void defaultTabsEachListPageOneOfMatches() throws Exception {
        SearchActivity activity = openSearch("ubuntu");
        int count = ((ViewPager) activity.findViewById(R.id.resultviewpager)).getAdapter().getCount();
        assertEquals(14, count);
        for (int i = 0; i < count; i++) {
            assertPageOne(titles(show(activity, i)), "tab " + i);
        }
    }

    @Test
    public void everyOtherEngineListsPageOneOfMatches() throws Exception {
        // Stores the 47 ids, so tab i is OTHER_IDS[i].
        storeEngines(OTHER_IDS);
        SearchActivity activity = openSearch("ubuntu");
        for (int i = 0; i < OTHER_IDS.length; i++) {
            assertPageOne(titles(show(activity, i)), OTHER_IDS[i]);
        }
    }

    @Test
    public void loadMoreAppendsPageTwo() throws Exception {
        String[] ids = {"eclzz", "btfox"}; // base 1, base 2
        storeEngines(ids);
        SearchActivity activity = openSearch("ubuntu");
        for (int i = 0; i < ids.length; i++) {
            RecyclerView list = show(activity, i);
            List<String> page1 = titles(list);
            assertEquals(ids[i], 10, page1.size());
            ((SwipeToLoadLayout) TestSupport.currentTab(activity).getView().findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
            // 12 rows means the 10 of page one plus 2 more. The last assert compares them with
            // every catalog match, so "ubuntu" matches exactly 12 catalog rows.
            waitFor(() -> list.getAdapter().getItemCount() == 12);
            List<String> all = titles(list);
            // Page one must stay in place, with page two appended after it.
            assertEquals(ids[i], page1, all.subList(0, 10));
            assertEquals(ids[i], new HashSet<>(column(matches("ubuntu"), 0)), new HashSet<>(all));
        }
    }

    @Test
    public void checkingAnotherSortReloadsPageOneInThatOrder() throws Exception {
        // eclzz (base 1) opens on relevance (hot order here) and btfox (base 2) on time
        String[] ids = {"eclzz", "btfox"};
        // Each sort differs from that tab's opening order, so checking it changes the list.
        int[] sorts = {R.id.createtime, R.id.daxiao};
        List<Comparator<String[]>> orders = Arrays.asList(NEWEST, LARGEST);
        storeEngines(ids);
        SearchActivity activity = openSearch("ubuntu");
        for (int i = 0; i < ids.length; i++) {
            RecyclerView list = show(activity, i);
            List<String> before = titles(list);
            // a tap (RadioGroup.check() would also report the unchecked button first)
            TestSupport.currentTab(activity).getView().findViewById(sorts[i]).performClick();
            // Waits for 10 rows in a new order, so the old list cannot pass for the reload.
            waitFor(() -> list.getAdapter().getItemCount() == 10 && !titles(list).equals(before));
            assertEquals(ids[i], firstPage("ubuntu", orders.get(i)), titles(list));
        }
    }

    @Test
    public void noMatchShowsTheEmptyView() throws Exception {
        String[] ids = {"eclzz", "btfox"};
        storeEngines(ids);
        // "zzz" matches no catalog title.
        SearchActivity activity = openSearch("zzz");
        for (int i = 0; i < ids.length; i++) {
            RecyclerView list = show(activity, i);
            View empty = TestSupport.currentTab(activity).getView().findViewById(R.id.empty);
            waitFor(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(ids[i], 0, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void keywordIsHighlightedWhereItMatchesCaseSensitively() throws Exception {
        storeEngines("btso");
        SearchActivity activity = openSearch("Ubuntu");
        RecyclerView list = show(activity, 0);
        int marked = 0;
        int plain = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            Spanned title = (Spanned) bindTitle(list, i).getText();
            List<Integer> expected = new ArrayList<>();
            // Expects one span pair per occurrence: at and at + 6, the length of "Ubuntu". The
            // search resumes past each hit, so "Ubuntu Ubuntu" gives [0, 6, 7, 13].
            for (int at = title.toString().indexOf("Ubuntu"); at >= 0; at = title.toString().indexOf("Ubuntu", at + 6)) {
                expected.addAll(Arrays.asList(at, at + 6));
            }
            List<Integer> actual = new ArrayList<>();
            for (ForegroundColorSpan span : title.getSpans(0, title.length(), ForegroundColorSpan.class)) {
                // Every highlight uses the ARGB colour 0xFFEA4335.
                assertEquals(0xFFEA4335, span.getForegroundColor());
                actual.addAll(Arrays.asList(title.getSpanStart(span), title.getSpanEnd(span)));
            }
            // The spans must match the occurrences in number, position and order.
            assertEquals(title.toString(), expected, actual);
            if (actual.isEmpty()) {
                plain++;
            } else {
                marked++;
            }
        }
        assertTrue(marked > 0 && plain > 0); // e.g. "Kubuntu" matched the site but not the case
    }

    @Test
    public void detailPageEnginesResolveTheMagnetOnTap() throws Exception {
        // Engines that read a detail page for the magnet after a tap.
        String[] ids = {"alicili", "btfox", "bthaha", "cilidb", "torrentkitty", "zhongzicl"};
        storeEngines(ids);
        SearchActivity activity = openSearch("ubuntu");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        for (int i = 0; i < ids.length; i++) {
            RecyclerView list = show(activity, i);
            String hash = TestSupport.hashOf(titles(list).get(0));
            ProgressDialog progress = tapFirstRow(list);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheet);
            // The progress dialog must be gone once the sheet shows.
            assertFalse(ids[i], progress.isShowing());
            TestSupport.chooseInSheet(ShadowDialog.getLatestDialog(), R.id.copy);
            String clip = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            // Only the prefix up to the hash is checked, so what follows it may differ by engine.
            assertTrue(ids[i] + ": " + clip, clip.startsWith("magnet:?xt=urn:btih:" + hash));
        }
    }

    @Test
    public void failedMagnetResolveShowsTheWarningToast() throws Exception {
        String saved = System.getProperty(ALICILI_DETAIL);
        // Points alicili's detail address at a path on the local site, so the resolve fails.
        System.setProperty(ALICILI_DETAIL, sites.base() + "nowhere/");
        try {
            storeEngines("alicili");
            ProgressDialog progress = tapFirstRow(show(openSearch("ubuntu"), 0));
            waitFor(() -> "获取磁力值出现了问题".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(progress.isShowing());
            // The latest dialog is still the dismissed progress dialog, so no sheet was opened.
            assertSame(progress, ShadowDialog.getLatestDialog()); // no sheet
        } finally {
            System.setProperty(ALICILI_DETAIL, saved);
        }
    }

    @Test
    public void hotTabFallsBackFromBtsoToClmToTheServerHotList() throws Exception {
        // Btso keeps the catalog (relevance) order, CLM asks with its fixed sort code 2 (newest
        // first) and the server's hot list is ordered by hits: the three orders tell the sources apart.
        List<Comparator<String[]>> orders = Arrays.asList(null, NEWEST, HOTTEST);
        // Each step breaks one more source. Step 1 points Btso at "nothing/". Step 2 also breaks
        // CLM, while Btso's change from step 1 still holds. A null order keeps the catalog order.
        for (int step = 0; step < 3; step++) {
            if (step == 1) {
                Constant.ADDRESS_BTSOW = sites.base() + "nothing/";
            } else if (step == 2) {
                Constant.ADDRESS_CLM = sites.base() + "nothing";
            }
            // Every step stores the engine again and opens a new search.
            storeEngines("hot");
            assertEquals("source " + step, firstPage("ubuntu", orders.get(step)), titles(show(openSearch("ubuntu"), 0)));
        }
    }

    @Test
    public void sortCheckedDuringALoadReloadsPageOneInThatOrder() throws Exception {
        storeEngines("eclzz");
        SearchActivity activity = openSearch("ubuntu");
        RecyclerView list = show(activity, 0);
        SearchResultFragment tab = (SearchResultFragment) TestSupport.currentTab(activity);
        ((SwipeToLoadLayout) tab.getView().findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        // Confirms that a load-more is in flight when the sort is tapped.
        assertFalse(tab.isloadcomplete);
        tab.getView().findViewById(R.id.createtime).performClick();
        // Passes only once loading has ended and the list is exactly the newest-first page one,
        // with no page-two rows appended.
        waitFor(() -> tab.isloadcomplete && titles(list).equals(firstPage("ubuntu", NEWEST)));
    }

    @Test
    public void sortThatFindsNothingEmptiesTheList() throws Exception {
        String[] ids = {"eclzz", "btfox"};
        int[] sorts = {R.id.createtime, R.id.daxiao};
        storeEngines(ids);
        SearchActivity activity = openSearch("ubuntu");
        for (int i = 0; i < ids.length; i++) {
            RecyclerView list = show(activity, i);
            // Waits for rows first, so the first load used the working address before it is
            // broken.
            waitFor(() -> list.getChildCount() > 0);
            if (i == 0) {
                // Changing the address only affects requests made after this point.
                Constant.ADDRESS_ECLZZ = sites.base() + "nothing/";
            } else {
                Constant.ADDRESS_BTFOX = sites.base() + "nothing/";
            }
            View tab = TestSupport.currentTab(activity).getView();
            tab.findViewById(sorts[i]).performClick();
            // Both must hold: the empty view is shown and no rows are left.
            waitFor(() -> tab.findViewById(R.id.empty).getVisibility() == View.VISIBLE && list.getChildCount() == 0);
        }
    }

    @Test
    public void recreatedViewLoadsPageOneAgain() throws Exception {
        storeEngines("btfox");
        SearchActivity activity = openSearch("ubuntu");
        show(activity, 0);
        Fragment tab = TestSupport.currentTab(activity);
        // as a FragmentPagerAdapter does with a page it keeps
        activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        // Looks up the list in the new view, since the old one was destroyed.
        RecyclerView list = tab.getView().findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(firstPage("ubuntu", NEWEST), titles(list)); // btfox opens on time
    }

    @Test
    public void leavingWhileAMagnetResolvesRunsNoCallback() throws Exception {
        String saved = System.getProperty(ALICILI_DETAIL);
        String magnet = "magnet:?xt=urn:btih:" + TestSupport.hashOf("Sintel open movie 4K");
        // The served page holds one anchor whose href is the magnet for a known catalog title.
        System.setProperty(ALICILI_DETAIL, TestSupport.servePage("<a href=\"" + magnet + "\">m</a>", 1000));
        // an exception in a callback on the main thread ends here; on a device it ends the app
        List<Throwable> errors = new ArrayList<>();
        // Collects RxJava's undelivered errors instead of letting them throw.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            storeEngines("alicili");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("keyword", "ubuntu");
            // A controller is used so the test can drive pause, stop and destroy itself.
            ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup().visible();
            tapFirstRow(show(controller.get(), 0));
            controller.pause().stop().destroy();
            // Sleeps while the resolve runs with the activity already destroyed.
            Thread.sleep(1500);
            ShadowLooper.idleMainLooper(); // the resolve has ended by now
            // No error may have reached RxJava's handler.
            assertEquals(new ArrayList<Throwable>(), errors);
            assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheet);
        } finally {
            // Clears the handler and restores the property, even if the test failed.
            RxJavaPlugins.setErrorHandler(null);
            System.setProperty(ALICILI_DETAIL, saved);
        }
    }

    @Test
    public void rowsMissingSizeOrDateStillList() throws Exception {
        // Two layouts, dl.item and div.item, each with a full row and a row that lacks a size or
        // date. The second argument is 0.
        String page = TestSupport.servePage(
                "<dl class=\"item\"><dt><a href=\"a.html\">Full row</a></dt><dd class=\"attr\"><b>2024-01-01</b> <b>1 GB</b></dd></dl>"
                + "<dl class=\"item\"><dt><a href=\"b.html\">Bare row</a></dt><dd class=\"attr\"><b>2024-01-02</b></dd></dl>"
                + "<div class=\"item\"><div class=\"thread_check\"><a href=\"/c.html\">Full row</a></div>"
                + "<div class=\"threadlist_note\">大小:1 GB 日期:2024-01-01</div></div>"
                + "<div class=\"item\"><div class=\"thread_check\"><a href=\"/d.html\">Bare row</a></div>"
                + "<div class=\"threadlist_note\">1 file</div></div>", 0);
        // btfox reads its address from Constant; cilidb and zhongzicl read theirs from system
        // properties.
        Constant.ADDRESS_BTFOX = page;
        pointing(new String[] {CILIDB_SEARCH, ZHONGZICL_SEARCH}, page, () -> {
            String[] ids = {"btfox", "cilidb", "zhongzicl"};
            storeEngines(ids);
            SearchActivity activity = openSearch("ubuntu");
            for (int i = 0; i < ids.length; i++) {
                // Both rows must list for every engine, in page order.
                assertEquals(ids[i], Arrays.asList("Full row", "Bare row"), titles(show(activity, i)));
            }
        });
    }

    @Test
    public void shortMagnetLinksResolveWholeWithoutAskingForBrotli() throws Exception {
        // A page whose only link is SHORT_MAGNET.
        String page = TestSupport.servePage("<p><a href=\"" + SHORT_MAGNET + "\">" + SHORT_MAGNET + "</a></p>", 0);
        String[] ids = {"alicili", "cilidb", "zhongzicl", "torrentkitty"};
        pointing(new String[] {ALICILI_DETAIL, CILIDB_DETAIL, ZHONGZICL_DETAIL, TORRENTKITTY_DETAIL}, page, () -> {
            storeEngines(ids);
            SearchActivity activity = openSearch("ubuntu");
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            for (int i = 0; i < ids.length; i++) {
                tapFirstRow(show(activity, i));
                waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheet);
                TestSupport.chooseInSheet(ShadowDialog.getLatestDialog(), R.id.copy);
                // The whole 52-character link must be copied, none of it cut off.
                assertEquals(ids[i], SHORT_MAGNET, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
                // Jsoup decodes gzip and deflate only
                assertEquals(ids[i], "gzip, deflate", TestSupport.lastPageRequest.getFirst("Accept-Encoding"));
            }
        });
    }

    @Test
    public void clpHasOnePageAndNoSortChoice() throws Exception {
        storeEngines("btclp");
        SearchActivity activity = openSearch("ubuntu");
        RecyclerView list = show(activity, 0);
        SearchResultFragment tab = (SearchResultFragment) TestSupport.currentTab(activity);
        // The sort group has no buttons for this engine.
        assertEquals(0, ((RadioGroup) tab.getView().findViewById(R.id.radioGroup)).getChildCount());
        List<String> page1 = titles(list);
        assertPageOne(page1, "btclp");
        ((SwipeToLoadLayout) tab.getView().findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        // A load-more ends with the list unchanged, so there is only one page.
        waitFor(() -> tab.isloadcomplete);
        assertEquals(page1, titles(list));
    }

    @Test
    public void keywordWithReservedCharactersReachesTheSites() throws Exception {
        // Exactly one catalog title contains "c#" in any case.
        List<String> expected = column(matches("c#"), 0);
        assertEquals(1, expected.size());
        String[] ids = {"btcatme", "btcat", "eclzz", "feikebt"};
        storeEngines(ids);
        // The keyword contains "#", a character reserved in URLs, so each engine must encode it to
        // reach the site.
        SearchActivity activity = openSearch("C#");
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], expected, titles(show(activity, i)));
        }
        // no stored engine id opens Feiji; its factory gives its own tab, hosted here by hand
        Fragment feiji = FeijiFragment.newInstance("C#", "feiji");
        assertSame(FeijiFragment.class, feiji.getClass());
        // Adds the fragment to the content root at once. setUserVisibleHint(true) then starts its
        // load, as the pager would.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feiji).commitNow();
        feiji.setUserVisibleHint(true);
        // The load flag is read through SearchResultFragment, which FeijiFragment must extend for
        // this cast to pass.
        waitFor(() -> ((SearchResultFragment) feiji).isloadcomplete);
        assertEquals(expected, titles(feiji.getView().findViewById(R.id.swipe_target)));
    }

    // ---- helpers ----

    private interface Step {
        /**
         * Lets the step throw checked exceptions, which Runnable does not.
         */
        void run() throws Exception;
    }

    /** Points these AESURL settings at an address while the step runs, then back. */
    private static void pointing(String[] keys, String address, Step step) throws Exception {
        // Keeps each key's earlier value so the finally block can put it back.
        String[] saved = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            saved[i] = System.getProperty(keys[i]);
            System.setProperty(keys[i], address);
        }
        try {
            step.run();
        } finally {
            for (int i = 0; i < keys.length; i++) {
                System.setProperty(keys[i], saved[i]);
            }
        }
    }

    /** Selects tab i with the ViewPager (so setUserVisibleHint fires) and waits for its load to end. */
    private static RecyclerView show(SearchActivity activity, int i) throws Exception {
        ((ViewPager) activity.findViewById(R.id.resultviewpager)).setCurrentItem(i, false);
        Fragment tab = TestSupport.currentTab(activity);
        // The two base classes have separate isloadcomplete fields, so the flag is read through
        // whichever type the tab is.
        waitFor(() -> tab.getView() != null && (tab instanceof SearchResultFragment
                ? ((SearchResultFragment) tab).isloadcomplete : ((SearchResultFragment2) tab).isloadcomplete));
        return tab.getView().findViewById(R.id.swipe_target);
    }

    private static void assertPageOne(List<String> titles, String what) {
        // Page one must hold 10 distinct titles, each one a catalog match. The titles are added to
        // the message to help diagnose a failure.
        assertEquals(what + " " + titles, 10, titles.size());
        assertEquals(what + " " + titles, 10, new HashSet<>(titles).size());
        assertTrue(what + " " + titles, column(matches("ubuntu"), 0).containsAll(titles));
    }

    private static TextView bindTitle(RecyclerView list, int position) {
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // A fresh holder for each position reads titles off screen too, without depending on
        // layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView.findViewById(R.id.magnetinfo);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(bindTitle(list, i).getText().toString());
        }
        return out;
    }

    /** Taps the first row on screen; the progress dialog must be up at once. */
    private static ProgressDialog tapFirstRow(RecyclerView list) throws Exception {
        // A laid-out child must exist before findViewHolderForAdapterPosition can return one.
        waitFor(() -> list.getChildCount() > 0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click must show the progress dialog synchronously.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shown), shown instanceof ProgressDialog && shown.isShowing());
        return (ProgressDialog) shown;
    }

    /** Catalog rows whose title holds the keyword (any case), in catalog order. */
    private static List<String[]> matches(String keyword) {
        try {
            List<String[]> rows = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get(StubSites.CATALOG), StandardCharsets.UTF_8)) {
                String[] row = line.split("\t");
                // Skips "#" lines and any line without 6 tab-separated fields. Matching ignores
                // case, using the ROOT locale.
                if (!line.startsWith("#") && row.length == 6
                        && row[0].toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                    rows.add(row);
                }
            }
            return rows;
        } catch (java.io.IOException e) {
            // An unreadable catalog fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    /** Titles of page 1 (10 rows) in the given order; null keeps the catalog order. */
    private static List<String> firstPage(String keyword, Comparator<String[]> order) {
        List<String[]> rows = matches(keyword);
        if (order != null) {
            rows.sort(order);
        }
        // Takes at most 10 titles: with 12 matches it returns 10, with 1 match it returns 1.
        return column(rows, 0).subList(0, Math.min(10, rows.size()));
    }

    private static List<String> column(List<String[]> rows, int c) {
        List<String> out = new ArrayList<>();
        for (String[] row : rows) {
            // Trims each cell so stray spaces in the catalog don't break comparisons.
            out.add(row[c].trim());
        }
        return out;
    }
}
