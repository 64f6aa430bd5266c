/*
 * Searches one web engine for a keyword and turns its HTML result pages into SearchItem lists,
 * plugging into SearchResultFragment2 through getsearchlist and getMagcode. onCreateView wires the
 * sort radio group, the one-time rating bar and the result list; the checked sort button is kept
 * in checkid and each change calls switchsort. getsearchlist advances pagecount and calls
 * getResult, which builds the page URL from keyword, page and sort, fetches it with Jsoup and
 * reads each dl.item entry. getmagcode fetches a single detail page and pulls its magnet link.
 */
package com.ralvanix.search.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.ralvanix.search.R;
import com.ralvanix.search.po.SearchItem;
import com.ralvanix.search.util.AESURL;
import com.ralvanix.search.util.SharePersistent;
import com.ralvanix.search.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * alicili search engine
 */
public class AliciliFragment extends SearchResultFragment2 implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    /**
     * Id of the checked sort button; getResult reads it each time it builds a page URL.
     */
    private int checkid;


    public static AliciliFragment newInstance(final String keyword,final String engineid) {
        final AliciliFragment fragment = new AliciliFragment();
        final Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);

        // Arguments set on the fragment survive its re-creation by the system, unlike constructor
        // parameters.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_alicili, container, false);
        radioGroup = rootview.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // The layout's initially checked button is the starting sort; with nothing checked the id
        // is -1.
        checkid = radioGroup.getCheckedRadioButtonId();

        rateinfo = rootview.findViewById(R.id.rateinfo);
        ratebar = rootview.findViewById(R.id.rate);
        // Once this engine has been rated (stored per engineid), the prompt and bar are hidden and
        // no listener is attached.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(), engineid)) {
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        } else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only user changes submit a score, not programmatic ones; the star value is
                    // rounded, so 3.5 becomes 4.
                    if (fromUser) {
                        submitscore(Math.round(rating));
                    }
                }
            });
        }

        empty = rootview.findViewById(R.id.empty);
        swipeToLoadLayout = rootview.findViewById(R.id.swipeToLoadLayout);
        resultRecycle = rootview.findViewById(R.id.swipe_target);
        resultRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultRecycle.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView its own size does not depend on adapter contents, so content changes
        // skip a relayout of the list view.
        resultRecycle.setHasFixedSize(true);

        return rootview;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A change made while a load runs is kept; switchsort reloads with it when that load ends.
        checkid = checkedId;
        switchsort();
    }

    @Override
    public List<SearchItem> getsearchlist() {
        // pagecount advances before the fetch, so each call asks for the page after the previous
        // one.
        pagecount++;
        List<SearchItem> templist = getResult(keyword);
        // A failed request (null) and a page with no entries (empty list) both reach the caller as
        // null.
        if (templist == null || templist.size() == 0) {
            return null;
        } else {
            return templist;
        }
    }

    @Override
    public String getMagcode(String detailurl) {
        // Delegates to the private detail-page scraper.
        return getmagcode(detailurl);
    }

    /**
     * fetch and parse one result page for the keyword
     */
    private List<SearchItem> getResult(String key) {
        // The URL is the decoded base, then the URL-encoded keyword, then "/" and the page, then a
        // sort suffix. For example, page 2 sorted by size ends "/2-2-0/". An unmatched checkid
        // adds no suffix.
        String url = AESURL.decode("584E280F8FECE1C5125EE1BD8A23D056FA4AF2AEB28301D5A1261B3BA1F62FCC") + StringUtils.urlencode(key) + "/" + pagecount;
        if (checkid == R.id.defaultsort) {
            url = url + "-0-0/";
        } else if (checkid == R.id.createtime) {
            url = url + "-1-0/";
        } else if (checkid == R.id.filesize) {
            url = url + "-2-0/";
        } else if (checkid == R.id.hot) {
            url = url + "-4-0/";
        }

        Map<String, String> map = new HashMap<>();
        map.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        map.put("Accept-Encoding", "gzip, deflate");
        map.put("Accept-Language", "zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3");
        // Connection close asks the server not to keep the connection open after this page.
        map.put("Connection", "close");
        map.put("Upgrade-Insecure-Requests", "1");
        try {
            // Jsoup fetches and parses in one step; an I/O error or an HTTP error status ends in
            // the catch below and returns null.
            Document document = Jsoup.connect(url).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:52.0) Gecko/20100101 Firefox/52.0")
                    .headers(map).get();
            List<SearchItem> tempdata = new ArrayList<>();
            // Each dl.item element is one search result; a page with none gives an empty list, not
            // null.
            Elements results = document.select("dl.item");
            for (Element e : results) {
                SearchItem item = new SearchItem();
                // Despite the setter name, this holds a web page address built from the entry's
                // link href, not a magnet URI itself.
                item.setMagenturi(AESURL.decode("584E280F8FECE1C5125EE1BD8A23D0564CB90912C998B6DC237702644F07D710") + e.select("dt").select("a").attr("href"));
                item.setTitle(e.select("dt").select("a").text());
                // The first "dd.attr b" holds the time, the second the size; a missing one is
                // left empty.
                item.setSize(e.select("dd.attr b").eq(1).text());
                item.setTime(e.select("dd.attr b").eq(0).text());
                tempdata.add(item);
            }
            return tempdata;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * get magcode
     */
    private String getmagcode(String detailurl) {
        Map<String, String> map = new HashMap<>();
        map.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        map.put("Accept-Encoding", "gzip, deflate");
        map.put("Accept-Language", "zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3");
        // Same headers as the search request plus Cache-Control max-age=0, which asks caches to
        // revalidate the detail page.
        map.put("Cache-Control", "max-age=0");
        map.put("Connection", "close");
        map.put("Upgrade-Insecure-Requests", "1");
        try {
            Document document = Jsoup.connect(detailurl).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:52.0) Gecko/20100101 Firefox/52.0")
                    .headers(map).get();
            // The attribute selector picks each anchor whose href starts with magnet:, and attr
            // then returns the href of the first one that has it.
            Elements results = document.select("a[href^=magnet:]");
            // Sixty characters are "magnet:?xt=urn:btih:" (20) plus a 40-character hex info hash,
            // so trailing parameters are dropped. A shorter link (a 32-character base32 hash) is
            // kept whole; a page without one gives null.
            String href = results.attr("href");
            return StringUtils.isEmpty(href) ? null : href.substring(0, Math.min(60, href.length()));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
