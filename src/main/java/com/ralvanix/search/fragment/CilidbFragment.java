/*
 * Downloads and parses one engine's result pages itself with Jsoup, and looks up a magnet link
 * from a given page through getMagcode. onCreateView binds the inherited views and records the
 * checked sort id. getsearchlist advances the page counter and calls getResult. getResult builds
 * the address from the sort id, downloads the page with browser-like headers and maps each result
 * row to a SearchItem. A sort change stores the id and calls the inherited switchsort.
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
 * cilidb搜索结果
 */
public class CilidbFragment extends SearchResultFragment2 implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radioGroup;
    /**
     * Checked sort button id. When it is -1 (nothing checked), getResult adds no sort suffix.
     */
    private int checkid;

    public static CilidbFragment newInstance(String keyword, String engineid) {
        CilidbFragment fragment = new CilidbFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        bundle.putString("engineid", engineid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cilidb, container, false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // Read once here; later values come from onCheckedChanged.
        checkid = radioGroup.getCheckedRadioButtonId();
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        if (SharePersistent.getInstance().getrateBoolean(getActivity(), engineid)) {
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        } else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Rounded to the nearest whole star, so 4.5 becomes 5.
                    if (fromUser) {
                        submitscore(Math.round(rating));
                    }
                }
            });
        }
        empty = view.findViewById(R.id.empty);
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        resultRecycle = view.findViewById(R.id.swipe_target);
        resultRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultRecycle.setItemAnimator(new DefaultItemAnimator());
        resultRecycle.setHasFixedSize(true);
        return view;
    }

    @Override
    public List<SearchItem> getsearchlist() {
        // Incremented before getResult reads it, and kept even when the page fails.
        pagecount++;
        List<SearchItem> list = null;
        list = getResult(keyword);
        // getResult returns an empty list for a page with no rows, and it is turned into null
        // here. IOExceptions already arrive as null, but other exceptions from getResult are not
        // caught and reach the caller.
        if (list != null && list.size() != 0) {
            return list;
        }
        return null;
    }

    /*获取磁力code*/
    @Override
    public String getMagcode(String magneturi) {
        // Delegates to getmagcode, which downloads the given address and reads the magnet link
        // from that page.
        return getmagcode(magneturi);
    }

    private List<SearchItem> getResult(String keyword) {
        // Example: keyword "abc", page 3 and time sort give base + "abc/3-1-0.shtml". An id
        // matching no branch leaves it as base + "abc/3".
        String url = AESURL.decode("8720AAF681EE361FAE2C24E1303BBE872AA119A23D6FCEB309B3EFC356D6AE1A") + StringUtils.urlencode(keyword) + "/" + pagecount;
        if (checkid == R.id.defaultsort) url += "-0-0.shtml";
        else if (checkid == R.id.createtime) url += "-1-0.shtml";
        else if (checkid == R.id.filesize) url += "-2-0.shtml";
        else if (checkid == R.id.hot) url += "-4-0.shtml";
        // Browser-like request headers, sent with the Firefox user agent below. "Connection:
        // close" stops the connection from being kept open for reuse.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        headers.put("Accept-Encoding", "gzip, deflate");
        headers.put("Accept-Language", "zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3");
        headers.put("Connection", "close");
        headers.put("Upgrade-Insecure-Requests", "1");
        try {
            Document doc = Jsoup.connect(url).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:52.0) Gecko/20100101 Firefox/52.0").headers(headers).get();
            List<SearchItem> list = new ArrayList<>();
            // Each dl.item is one result. Size comes from the second dd.attr b and time from the
            // first; a row without one leaves it empty.
            Elements ems = doc.select("dl.item");
            for (Element em : ems) {
                SearchItem item = new SearchItem();
                // The stored link joins a decoded prefix with the href of the row's dt anchor; the
                // title is that same anchor's text.
                String magenturi = AESURL.decode("8720AAF681EE361FAE2C24E1303BBE87C37223FDCE09A5EFDF0BAC76C0FD8DC0") + em.select("dt").select("a").attr("href");
                item.setMagenturi(magenturi);
                item.setTitle(em.select("dt").select("a").text());
                item.setSize(em.select("dd.attr b").eq(1).text());
                item.setTime(em.select("dd.attr b").eq(0).text());
                list.add(item);
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only IOException is caught here, giving null.
        return null;
    }

    private String getmagcode(String detailurl) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        headers.put("Accept-Encoding", "gzip, deflate");
        headers.put("Accept-Language", "zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3");
        // Unlike the search request, this one adds max-age=0, which asks caches to revalidate
        // rather than serve a stored copy.
        headers.put("Cache-Control", "max-age=0");
        headers.put("Connection", "close");
        headers.put("Upgrade-Insecure-Requests", "1");
        try {
            Document doc = Jsoup.connect(detailurl).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:52.0) Gecko/20100101 Firefox/52.0").headers(headers).get();
            // attr returns the href of the first anchor whose href starts with "magnet:", or an
            // empty string when there is none.
            String href = doc.select("a[href^=magnet:]").attr("href");
            // Keeps the first 60 characters. For a link starting "magnet:?xt=urn:btih:" (20
            // characters), that is the prefix plus the 40-hex hash, with later parameters dropped.
            // A shorter link (a base32 hash) is kept whole; a page without one gives null.
            return StringUtils.isEmpty(href) ? null : href.substring(0, Math.min(60, href.length()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A change made while a load runs is kept; switchsort reloads with it when that load ends.
        checkid = checkedId;
        switchsort();
    }
}
