/*
 * Searches one site by fetching and parsing its HTML with Jsoup itself, under the
 * SearchResultFragment2 base, rather than through SearchResultUtil. onCreateView wires the sort
 * radio group, rating bar and result list into inherited fields, and a sort change updates checkid
 * and calls switchsort. getsearchlist advances pagecount and calls getResult, which builds the
 * list URL from keyword, page and checkid and turns each dl.item entry into a SearchItem.
 * getMagcode fetches a page address it is given and returns the magnet link found on it.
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

public class ZhongZiCLFragment extends SearchResultFragment2 implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private int checkid;


    /**
     * Keyword and engine id go into the argument Bundle under the keys the fragment reads back
     * later.
     */
    public static ZhongZiCLFragment newInstance(final String keyword, final String engineid) {
        ZhongZiCLFragment fragment = new ZhongZiCLFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zhong_zi_cl, container, false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // The listener does not fire for the button checked in the layout, so the starting sort is
        // read directly; -1 means none is checked.
        checkid = radioGroup.getCheckedRadioButtonId();
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // A stored rating flag for engineid hides both rating views and skips the listener.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(), engineid)){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        }else{
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only user touches submit a score; 2.5 stars rounds to 3.
                    if (fromUser)
                        submitscore(Math.round(rating));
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
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A change made while a load runs is kept; switchsort reloads with it when that load ends.
        checkid = checkedId;
        switchsort();
    }

    @Override
    public List<SearchItem> getsearchlist() {
        // getResult reads pagecount after this increment, so the URL carries the new page number;
        // a failed fetch does not undo it.
        pagecount++;
        List<SearchItem> result = getResult(keyword);
        // Null stands for both a failed fetch and a page with no dl.item entries.
        if (result == null || result.size() == 0) {
            return null;
        }
        return result;
    }

    @Override
    public String getMagcode(String detailurl) {
        // Routes the base-class hook to the private scraper below.
        return getmagcode(detailurl);
    }

    private List<SearchItem> getResult(String keyword) {
        // The page number comes before the sort suffix: keyword "abc", page 3, creation-time order
        // gives base + "abc/3-1-0.html"; an id matching none of the four leaves the URL ending in
        // "/3" with no ".html".
        String searchurl = AESURL.decode("C616E8DF61C11B429A97415D82F89B908F1287E1D2D96EE10D06A85D149F5CE2") + StringUtils.urlencode(keyword) + "/" + pagecount;
        if (checkid == R.id.defaultsort) {
            searchurl += "-0-0.html";
        } else if (checkid == R.id.createtime) {
            searchurl += "-1-0.html";
        } else if (checkid == R.id.filesize) {
            searchurl += "-2-0.html";
        } else if (checkid == R.id.hot) {
            searchurl += "-4-0.html";

        }
        // Browser-like headers sent with the list request; "Connection: close" asks the server to
        // drop the connection after the reply.
        Map<String, String> header = new HashMap<>();
        header.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        header.put("Accept-Encoding", "gzip, deflate");
        header.put("Accept-Language", "zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3");
        header.put("Connection", "close");
        header.put("Upgrade-Insecure-Requests", "1");

        try {
            // get() throws IOException on network errors and, by Jsoup default, on an unsuccessful
            // HTTP status, so both end in the catch below and give null.
            Document doc = Jsoup.connect(searchurl)
                    .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:52.0) Gecko/20100101 Firefox/52.0")
                    .headers(header)

                    .get();

            List<SearchItem> items = new ArrayList<>();

            // Each dl.item element is one result; if none match, an empty list is returned and
            // getsearchlist turns it into null.
            Elements elements = doc.select("dl.item");

            for (Element element : elements) {
                SearchItem item = new SearchItem();
                // The link joins a fixed prefix from AESURL.decode with the href of the first
                // anchor under dt; with no anchor only the prefix remains, and the title joins the
                // text of every matching anchor with spaces.
                item.setMagenturi(AESURL.decode("C616E8DF61C11B429A97415D82F89B905BE709284533478F896B5C61BF4C2705") + element.select("dt").select("a").attr("href"));
                item.setTitle(element.select("dt").select("a").text());
                // The first b under dd.attr is read as the time, the second as the size; a
                // missing one is left empty.
                item.setSize(element.select("dd.attr b").eq(1).text());
                item.setTime(element.select("dd.attr b").eq(0).text());
                items.add(item);
            }
            return items;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getmagcode(String detailurl) {

        Map<String, String> header = new HashMap<>();
        header.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        header.put("Accept-Encoding", "gzip, deflate");
        header.put("Accept-Language", "zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3");
        // Same headers as the list request plus "Cache-Control: max-age=0", which asks caches to
        // revalidate the detail page instead of serving a stored copy.
        header.put("Cache-Control", "max-age=0");
        header.put("Connection", "close");
        header.put("Upgrade-Insecure-Requests", "1");

        try {
            Document doc = Jsoup.connect(detailurl)
                    .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:52.0) Gecko/20100101 Firefox/52.0")
                    .headers(header)
                    .get();

            // Keeps the first 60 characters of the first magnet link. "magnet:?xt=urn:btih:" is 20
            // characters and a hex info hash is 40, so names and trackers after the hash are
            // dropped. A shorter link (a base32 hash) is kept whole; a page without one gives null.
            String href = doc.select("a[href^=magnet:]").attr("href");
            return StringUtils.isEmpty(href) ? null : href.substring(0, Math.min(60, href.length()));

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
