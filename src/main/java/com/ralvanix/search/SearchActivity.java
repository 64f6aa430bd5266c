/*
 * Shows search results for one keyword as a row of tabs, with one page for each search engine the
 * application object returns. onCreate reads the keyword from the launching intent. initContent
 * then copies each engine's name into a title list and attaches a pager adapter, and initTab
 * styles the tab strip and binds it to that pager. The adapter's getItem turns each engine's id
 * into a results fragment that receives the keyword and the id, while page count and titles come
 * from the title list, so the two lists must stay index-aligned.
 */
package com.ralvanix.search;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ralvanix.search.fragment.AliciliFragment;
import com.ralvanix.search.fragment.AoYoSoFragment;
import com.ralvanix.search.fragment.BT8688Fragment;
import com.ralvanix.search.fragment.BTCatFragment;
import com.ralvanix.search.fragment.BTCatMeFragment;
import com.ralvanix.search.fragment.BTChiLiFragment;
import com.ralvanix.search.fragment.BTDADFragment;
import com.ralvanix.search.fragment.BTDaoFragment;
import com.ralvanix.search.fragment.BTDiggFragment;
import com.ralvanix.search.fragment.BTFoxFragment;
import com.ralvanix.search.fragment.BTHaHaFragment;
import com.ralvanix.search.fragment.BTKittyFragment;
import com.ralvanix.search.fragment.BTLibraryFragment;
import com.ralvanix.search.fragment.BTTFragment;
import com.ralvanix.search.fragment.BTUrlFragment;
import com.ralvanix.search.fragment.BTmyeFragment;
import com.ralvanix.search.fragment.BTtuzFragment;
import com.ralvanix.search.fragment.BtRabbitFragment;
import com.ralvanix.search.fragment.BtanbFragment;
import com.ralvanix.search.fragment.BtdictFragment;
import com.ralvanix.search.fragment.BtsoFragment;
import com.ralvanix.search.fragment.CLMFragment;
import com.ralvanix.search.fragment.CLPFragment;
import com.ralvanix.search.fragment.CLTTFragment;
import com.ralvanix.search.fragment.CiLiBaFragment;
import com.ralvanix.search.fragment.CiLiGouFragment;
import com.ralvanix.search.fragment.CiLiHaiFragment;
import com.ralvanix.search.fragment.CiliFanHaoFragment;
import com.ralvanix.search.fragment.CilidbFragment;
import com.ralvanix.search.fragment.DHTLinkFragment;
import com.ralvanix.search.fragment.DHTSeekFragment;
import com.ralvanix.search.fragment.DiaosisouFragment;
import com.ralvanix.search.fragment.ECLZZFragment;
import com.ralvanix.search.fragment.FeikeFragment;
import com.ralvanix.search.fragment.H31BTsFragment;
import com.ralvanix.search.fragment.HotFragment;
import com.ralvanix.search.fragment.KaiXinCLFragment;
import com.ralvanix.search.fragment.MagnetsoFragment;
import com.ralvanix.search.fragment.NanRenCiliFragment;
import com.ralvanix.search.fragment.NiMaSouFragment;
import com.ralvanix.search.fragment.NyaaFragment;
import com.ralvanix.search.fragment.NyaaNewFragment;
import com.ralvanix.search.fragment.RenRenCLFragment;
import com.ralvanix.search.fragment.RunBTFragment;
import com.ralvanix.search.fragment.SeekBTFragment;
import com.ralvanix.search.fragment.SkrBTFragment;
import com.ralvanix.search.fragment.SoKanKanFragment;
import com.ralvanix.search.fragment.SoSociliFragment;
import com.ralvanix.search.fragment.SukebeiFragment;
import com.ralvanix.search.fragment.TorrentKittyFragment;
import com.ralvanix.search.fragment.TorrentProjectFragment;
import com.ralvanix.search.fragment.YouZiBTFragment;
import com.ralvanix.search.fragment.YuHuaGeFragment;
import com.ralvanix.search.fragment.ZhaiNanBTFragment;
import com.ralvanix.search.fragment.ZhiZhuCLFragment;
import com.ralvanix.search.fragment.ZhongZiCLFragment;
import com.ralvanix.search.fragment.ZhongZiSouFragment;
import com.ralvanix.search.fragment.ZhongzibaFragment;
import com.ralvanix.search.fragment.ZooQleFragment;
import com.ralvanix.search.fragment.ZuiJiaClFragment;
import com.ralvanix.search.fragment.ZuiXinCLFragment;
import com.ralvanix.search.po.EngineItemPO;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity hosting the tab strip and the swipeable results pager; all engine-specific work happens
 * in the fragments created by the inner adapter.
 */
public class SearchActivity extends AppCompatActivity {
    /**
     * Search text taken from the "keyword" intent extra; package-private so the inner adapter can
     * pass it to every fragment it creates. Bundle.getString gives null when that extra is absent,
     * and the null is then passed on unchanged.
     */
    String keyword;

    /**
     * Pager showing one results fragment per engine; it only gets an adapter in initContent, and
     * only when the engine list is non-null.
     */
    private ViewPager mResultvp;
    /**
     * Tab strip above the pager; whether it scrolls depends on how many engines are listed.
     */
    private TabLayout mTab;
    /**
     * Created in initContent only when the engine list is non-null; stays null otherwise.
     */
    private ContentPagerAdapter contentAdapter;
    /**
     * Tab titles, one per engine, filled in the same order as enginelist so that title i labels
     * the fragment built from engine i.
     */
    private List<String> tabIndicators;
    /**
     * Engines shown as pages, loaded from the application object; initTab and the adapter both
     * read it, so it must be loaded before either of them runs.
     */
    private List<EngineItemPO> enginelist;

    /**
     * Sets up the toolbar from the intent, then loads the content and the tabs in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Extras come from the intent that started this activity; with none there is no keyword to
        // search.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            keyword = extras.getString("keyword");
            // The toolbar shows the keyword as its title so the user sees what was searched.
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(keyword);
        } else {
            // Without extras the screen is closed.
            finish();
        }
        // Looked up again here because the earlier lookup is scoped to the extras branch; tapping
        // the navigation icon closes the screen the same way a back press would.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both views must be found before initContent and initTab, which use them.
        mTab = findViewById(R.id.tl_indicator);
        mResultvp = findViewById(R.id.resultviewpager);
        // Content comes first: initTab reads enginelist to pick the tab mode, and
        // setupWithViewPager builds its tabs from whatever adapter is already on the pager.
        initContent();
        initTab();
    }

    /**
     * Chooses how the tabs are laid out and coloured, then links the tab strip to the pager so tab
     * taps and swipes stay in step.
     */
    private void initTab() {
        // More than three engines makes the strip scroll. For example, 4 engines give scrollable
        // tabs, while 3, 0 or a null list give fixed tabs sharing the width.
        if (enginelist != null && enginelist.size() > 3) {
            mTab.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            mTab.setTabMode(TabLayout.MODE_FIXED);
        }
        // The first colour is for the text of unselected tabs, the second for the selected tab.
        mTab.setTabTextColors(ContextCompat.getColor(this, R.color.windowbg), ContextCompat.getColor(this, R.color.white));
        mTab.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.yellow_200));
        // Raises the strip by 10 pixels so it casts a shadow over the pages; going through
        // ViewCompat lets the call run on platforms without elevation, where it has no effect.
        ViewCompat.setElevation(mTab, 10);
        // Creates one tab per adapter page, titled by getPageTitle, and keeps the selection in
        // sync both ways; when the pager has no adapter, the strip is left without tabs.
        mTab.setupWithViewPager(mResultvp);

    }

    /**
     * Fetches the engine list from the application, derives the titles and installs the adapter.
     * If the list is null it stops early and leaves the pager without an adapter.
     */
    private void initContent() {
        DeepSearchApplication myapp = (DeepSearchApplication) getApplication();
        enginelist = myapp.getallengine(false);
        // A null list means no pages: tabIndicators and contentAdapter stay null and the pager
        // stays empty.
        if (enginelist == null) {
            return;
        }
        tabIndicators = new ArrayList<>();
        // One title per engine in list order. For example, engines [A, B, C] give the titles of A,
        // B and C at positions 0, 1 and 2, which are also their pager positions.
        for (int i = 0; i < enginelist.size(); i++) {
            tabIndicators.add(enginelist.get(i).getName());
        }
        // Uses the activity's support fragment manager so the pager's fragments follow this
        // activity's lifecycle.
        contentAdapter = new ContentPagerAdapter(getSupportFragmentManager());
        mResultvp.setAdapter(contentAdapter);
    }

    /**
     * Only defers to the superclass; nothing extra happens on pause or resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * State-saving pager adapter: pages far from the current one are destroyed with their state
     * saved. Because of this, getItem can be called again for the same position and has to return
     * a new fragment each time.
     */
    class ContentPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Hands the fragment manager to the base adapter, which adds and removes the page
         * fragments through it.
         */
        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Looks up the engine at this position and compares its id against each known id in turn.
         * The first match returns that engine's fragment, built with the keyword and the same id
         * string as its two arguments.
         */
        @Override
        public Fragment getItem(int position) {
            // The id is read from enginelist by position, which matches the tab position because
            // tabIndicators was built in the same order.
            if (enginelist.get(position).getId().equals("btso")) {
                return BtsoFragment.newInstance(keyword, "btso");
            } else if (enginelist.get(position).getId().equals("btkitty")) {
                return BTKittyFragment.newInstance(keyword, "btkitty");
            } else if (enginelist.get(position).getId().equals("diaosisou")) {
                return DiaosisouFragment.newInstance(keyword, "diaosisou");
            } else if (enginelist.get(position).getId().equals("btrabbit")) {
                return BtRabbitFragment.newInstance(keyword, "btrabbit");
            } else if (enginelist.get(position).getId().equals("btcat")) {
                return BTCatFragment.newInstance(keyword, "btcat");
            } else if (enginelist.get(position).getId().equals("magnetso")) {
                return MagnetsoFragment.newInstance(keyword, "magnetso");
            } else if (enginelist.get(position).getId().equals("nanrencili")) {
                return NanRenCiliFragment.newInstance(keyword, "nanrencili");
            } else if (enginelist.get(position).getId().equals("runbt")) {
                return RunBTFragment.newInstance(keyword, "runbt");
            } else if (enginelist.get(position).getId().equals("seekbt")) {
                return SeekBTFragment.newInstance(keyword, "seekbt");
            } else if (enginelist.get(position).getId().equals("feikebt")) {
                return FeikeFragment.newInstance(keyword, "feikebt");
            } else if (enginelist.get(position).getId().equals("ciliba")) {
                return CiLiBaFragment.newInstance(keyword, "ciliba");
            } else if (enginelist.get(position).getId().equals("torrentkitty")) {
                return TorrentKittyFragment.newInstance(keyword, "torrentkitty");
            } else if (enginelist.get(position).getId().equals("btanb")) {
                return BtanbFragment.newInstance(keyword, "btanb");
            } else if (enginelist.get(position).getId().equals("btdao")) {
                return BTDaoFragment.newInstance(keyword, "btdao");
            } else if (enginelist.get(position).getId().equals("bttuz")) {
                return BTtuzFragment.newInstance(keyword, "bttuz");
            } else if (enginelist.get(position).getId().equals("torrentproject")) {
                return TorrentProjectFragment.newInstance(keyword, "torrentproject");
            } else if (enginelist.get(position).getId().equals("zhizhucl")) {
                return ZhiZhuCLFragment.newInstance(keyword, "zhizhucl");
            } else if (enginelist.get(position).getId().equals("zhongzisou")) {
                return ZhongZiSouFragment.newInstance(keyword, "zhongzisou");
            } else if (enginelist.get(position).getId().equals("alicili")) {
                return AliciliFragment.newInstance(keyword, "alicili");
            } else if (enginelist.get(position).getId().equals("aoyoso")) {
                return AoYoSoFragment.newInstance(keyword, "aoyoso");
            } else if (enginelist.get(position).getId().equals("bt8688")) {
                return BT8688Fragment.newInstance(keyword, "bt8688");
            } else if (enginelist.get(position).getId().equals("btcatme")) {
                return BTCatMeFragment.newInstance(keyword, "btcatme");
            } else if (enginelist.get(position).getId().equals("btdigg")) {
                return BTDiggFragment.newInstance(keyword, "btdigg");
            } else if (enginelist.get(position).getId().equals("btlibrary")) {
                return BTLibraryFragment.newInstance(keyword, "btlibrary");
            } else if (enginelist.get(position).getId().equals("btmye")) {
                return BTmyeFragment.newInstance(keyword, "btmye");
            } else if (enginelist.get(position).getId().equals("bturl")) {
                return BTUrlFragment.newInstance(keyword, "bturl");
            } else if (enginelist.get(position).getId().equals("cilidb")) {
                return CilidbFragment.newInstance(keyword, "cilidb");
            } else if (enginelist.get(position).getId().equals("cilifanhao")) {
                return CiliFanHaoFragment.newInstance(keyword, "cilifanhao");
            } else if (enginelist.get(position).getId().equals("dhtlink")) {
                return DHTLinkFragment.newInstance(keyword, "dhtlink");
            } else if (enginelist.get(position).getId().equals("h31bts")) {
                return H31BTsFragment.newInstance(keyword, "h31bts");
            } else if (enginelist.get(position).getId().equals("kaixincili")) {
                return KaiXinCLFragment.newInstance(keyword, "kaixincili");
            } else if (enginelist.get(position).getId().equals("nimasou")) {
                return NiMaSouFragment.newInstance(keyword, "nimasou");
            } else if (enginelist.get(position).getId().equals("nyaa")) {
                return NyaaFragment.newInstance(keyword, "nyaa");
            } else if (enginelist.get(position).getId().equals("renrencl")) {
                return RenRenCLFragment.newInstance(keyword, "renrencl");
            } else if (enginelist.get(position).getId().equals("skrbt")) {
                return SkrBTFragment.newInstance(keyword, "skrbt");
            } else if (enginelist.get(position).getId().equals("sosocl")) {
                return SoSociliFragment.newInstance(keyword, "sosocl");
            } else if (enginelist.get(position).getId().equals("sukebei")) {
                return SukebeiFragment.newInstance(keyword, "sukebei");
            } else if (enginelist.get(position).getId().equals("youzibt")) {
                return YouZiBTFragment.newInstance(keyword, "youzibt");
            } else if (enginelist.get(position).getId().equals("zhainanbt")) {
                return ZhaiNanBTFragment.newInstance(keyword, "zhainanbt");

            } else if (enginelist.get(position).getId().equals("zhongzicl")) {
                return ZhongZiCLFragment.newInstance(keyword, "zhongzicl");
            } else if (enginelist.get(position).getId().equals("dhtseek")) {
                return DHTSeekFragment.newInstance(keyword, "dhtseek");
            } else if (enginelist.get(position).getId().equals("zoogle")) {
                return ZooQleFragment.newInstance(keyword, "zoogle");
            } else if (enginelist.get(position).getId().equals("zuijiacl")) {
                return ZuiJiaClFragment.newInstance(keyword, "zuijiacl");
            } else if (enginelist.get(position).getId().equals("zuixincl")) {
                return ZuiXinCLFragment.newInstance(keyword, "zuixincl");
            } else if (enginelist.get(position).getId().equals("nyaanew")) {
                return NyaaNewFragment.newInstance(keyword, "nyaanew");
            } else if (enginelist.get(position).getId().equals("btt")) {
                return BTTFragment.newInstance(keyword, "btt");
            } else if (enginelist.get(position).getId().equals("eclzz")) {
                return ECLZZFragment.newInstance(keyword, "eclzz");
            } else if (enginelist.get(position).getId().equals("btdad")) {
                return BTDADFragment.newInstance(keyword, "btdad");
            } else if (enginelist.get(position).getId().equals("btdict")) {
                return BtdictFragment.newInstance(keyword, "btdict");
            } else if (enginelist.get(position).getId().equals("yuhuage")) {
                return YuHuaGeFragment.newInstance(keyword, "yuhuage");
            } else if (enginelist.get(position).getId().equals("btchili")) {
                return BTChiLiFragment.newInstance(keyword, "btchili");
            } else if (enginelist.get(position).getId().equals("zhongziba")) {
                return ZhongzibaFragment.newInstance(keyword, "zhongziba");
            } else if (enginelist.get(position).getId().equals("ciligou")) {
                return CiLiGouFragment.newInstance(keyword, "ciligou");
            } else if (enginelist.get(position).getId().equals("cltt")) {
                return CLTTFragment.newInstance(keyword, "cltt");
            } else if (enginelist.get(position).getId().equals("cilihai")) {
                return CiLiHaiFragment.newInstance(keyword, "cilihai");
            } else if (enginelist.get(position).getId().equals("sokankan")) {
                return SoKanKanFragment.newInstance(keyword, "sokankan");
            } else if (enginelist.get(position).getId().equals("hot")) {
                return HotFragment.newInstance(keyword, "hot");
            } else if (enginelist.get(position).getId().equals("btfox")) {
                return BTFoxFragment.newInstance(keyword, "btfox");
            } else if (enginelist.get(position).getId().equals("bthaha")) {
                return BTHaHaFragment.newInstance(keyword, "bthaha");
            } else if (enginelist.get(position).getId().equals("btclp")) {
                return CLPFragment.newInstance(keyword, "btclp");
            } else if (enginelist.get(position).getId().equals("btclm")) {
                return CLMFragment.newInstance(keyword, "btclm");
            } else {
                // An id matching none of the branches falls back to the first branch's fragment
                // with the "btso" id, so every position still yields a page. That page is not tied
                // to its own engine, while its tab title still shows the unmatched engine's name.
                return BtsoFragment.newInstance(keyword, "btso");
            }

        }

        /**
         * Page count equals the title count, which is the size of the engine list when it was
         * loaded.
         */
        @Override
        public int getCount() {
            return tabIndicators.size();
        }

        /**
         * Tab text is the engine name stored at the same index, read by setupWithViewPager when it
         * builds each tab.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }
    }

}
