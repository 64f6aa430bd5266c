/*
 * Searches one source by loading its result page directly with Jsoup rather than through
 * SearchResultUtil, and finds each hit's magnet link later, on demand. getsearchlist builds the
 * paged, sorted address and turns the page's title and stats paragraphs into SearchItems. Each
 * item's magnet field holds a detail-page address. getMagcode, an override from
 * SearchResultFragment2, loads such a page and pulls out the magnet link. Keyword, engineid,
 * pagecount and the views are inherited, and checkid, set from the radio group, picks the sort.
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
import org.jsoup.select.Elements;

public class TorrentKittyFragment extends SearchResultFragment2 implements RadioGroup.OnCheckedChangeListener {


    private RadioGroup radioGroup;
    private int checkid;


    /**
     * Keyword and engine id go into the argument Bundle so they outlive fragment re-creation.
     */
    public static TorrentKittyFragment newInstance(String keyword, final String engineId) {
        TorrentKittyFragment fragment = new TorrentKittyFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_torrent_kitty, container, false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // The sort checked in the layout is used until the user changes it.
        checkid = radioGroup.getCheckedRadioButtonId();
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // The rating bar is hidden once SharePersistent reports a rating for this engine. Until
        // then user ratings are rounded, 4.5 to 5, and submitted.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(), engineid)) {
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        } else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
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
        // The page counter moves on before the fetch, so each call requests the next page.
        pagecount++;
        List<SearchItem> searchItems = getResult(keyword);
        // An empty page is reported as null, the same as a failed fetch.
        if (searchItems != null && searchItems.size() != 0) {
            return searchItems;
        }
        return null;
    }

    @Override
    public String getMagcode(String DetailUri) {
        return getmagcode(DetailUri);
    }


    private List<SearchItem> getResult(String keyword) {
        // The address is base + encoded keyword + "/" + page + sort code + "-2.html". Sort codes
        // are default 0, creation time 1, file size 2 and hot 4, so page 1 by size ends in
        // "/1-2-2.html".
        String url = AESURL.decode("4F9E37947CC3DA1C1CAA70BBFC3CF0EAFFAADB6860C8C28923A5B77670073332") + StringUtils.urlencode(keyword) + "/" + pagecount;
        if (checkid == R.id.defaultsort) {
            url = url + "-0-2.html";
        } else if (checkid == R.id.createtime) {
            url = url + "-1-2.html";
        } else if (checkid == R.id.filesize) {
            url = url + "-2-2.html";
        } else if (checkid == R.id.hot) {
            url = url + "-4-2.html";
        }
        // Browser-like headers and user agent go with the request. "Connection: close" asks the
        // server not to keep the connection open.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        headers.put("Accept-Encoding", "gzip, deflate");
        headers.put("Accept-Language", "zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3");
        headers.put("Connection", "close");
        headers.put("Upgrade-Insecure-Requests", "1");
        try {
            Document root = Jsoup.connect(url)
                    .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:52.0) Gecko/20100101 Firefox/52.0")
                    .headers(headers)
                    .get();
            List<SearchItem> list = new ArrayList<>();
            Elements titles = root.select("p.dt");
            Elements stats = root.select("p.attr");
            // Titles and stats are paired by index; a value missing from a row is left empty.
            for (int i = 0; i < titles.size(); i++) {
                SearchItem searchItem = new SearchItem();
                // The stored magnet value is the decoded site address plus the title link's
                // relative href. That makes it a detail-page address, not a magnet link, and
                // getmagcode fetches such an address to find the link.
                String magenturl = AESURL.decode("4F9E37947CC3DA1C1CAA70BBFC3CF0EA839E0874102FCAD88F6B57DD4752C2CB") + titles.get(i).select("a").attr("href");
                searchItem.setMagenturi(magenturl);
                searchItem.setTitle(titles.get(i).select("a").text());
                //获取大小
                String size = stats.eq(i).select("b").eq(1).text();
                searchItem.setSize(size);
                /**
                 * 获取创建时间，只保留前10位的日期部分
                 */
                String time = stats.eq(i).select("b").eq(2).text();
                // A 16-character "YYYY-MM-DD hh:mm" value keeps "YYYY-MM-DD"; shorter text is kept
                // whole.
                searchItem.setTime(time.substring(0, Math.min(10, time.length())));
                list.add(searchItem);
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getmagcode(String detailUrl) {
        // Uses the same header set as the result page, plus "Cache-Control: max-age=0" to ask for
        // a fresh copy.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        headers.put("Accept-Encoding", "gzip, deflate");
        headers.put("Accept-Language", "zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3");
        headers.put("Cache-Control", "max-age=0");
        headers.put("Connection", "close");
        headers.put("Upgrade-Insecure-Requests", "1");
        try {
            Document detailDoc = Jsoup.connect(detailUrl)
                    .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:52.0) Gecko/20100101 Firefox/52.0")
                    .headers(headers)
                    .get();
            // Takes the text of the first link whose href starts with "magnet:?". Its first 60
            // characters are the 20 of "magnet:?xt=urn:btih:" plus a 40-character hex hash; a
            // shorter link (a base32 hash) is kept whole, and a page without one gives null.
            String magcode = detailDoc.select("a[href^=magnet:?]").eq(0).text();
            return StringUtils.isEmpty(magcode) ? null : magcode.substring(0, Math.min(60, magcode.length()));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A change made while a load runs is kept; switchsort reloads with it when that load ends.
        checkid = checkedId;
        switchsort();
    }
}
