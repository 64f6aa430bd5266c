/*
 * Shows paged search results for one source and parses them from the page HTML with Jsoup.
 * onCreateView inflates the layout, stores the initial sort button in checkid, and sets up the
 * rating bar and list views inherited from SearchResultFragment2. getsearchlist advances pagecount
 * and calls getResult. getResult builds the URL from the address, keyword, sort and page, fetches
 * it, and turns each div.item into a SearchItem. getMagcode is answered by getmagcode, which loads
 * a detail page and pulls out its first magnet link.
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
import com.ralvanix.search.util.Constant;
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

public class BTFoxFragment extends SearchResultFragment2 implements RadioGroup.OnCheckedChangeListener {


    private RadioGroup radioGroup;
    /**
     * Id of the checked sort button. getResult reads it on every request.
     */
    private int checkid;

    public static BTFoxFragment newInstance(String keyword, String engineid) {
        final BTFoxFragment fragment = new BTFoxFragment();
        final Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_btfox, container, false);

        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        // An id that matches none of the four sort buttons adds no sort parameter, so the site's
        // own order is used.
        checkid = radioGroup.getCheckedRadioButtonId();


        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // When the stored rating flag for this engine id is true, the rating views are hidden and
        // never get a listener.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(), engineid)) {
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        } else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Ratings set from code are ignored. A user's rating is rounded to a whole
                    // number, for example 4.5 becomes 5.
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

        // pagecount is incremented first, so getResult already sees the number of the page being
        // requested.
        pagecount++;
        List<SearchItem> ret = getResult(keyword);
        // An empty page and a failed fetch both come back as null.
        if (ret == null || ret.size() == 0) {
            return null;
        } else {
            return ret;
        }
    }


    @Override
    public String getMagcode(String detailurl) {
        return getmagcode(detailurl);
    }

    private List<SearchItem> getResult(String keyw) {
        String url;
        // A blank configured address falls back to the built-in one. The keyword is appended
        // URL-encoded.
        if (StringUtils.isEmpty(Constant.ADDRESS_BTFOX)) {
            url = AESURL.decode("FA732FD190E8E528E7F809BAA06D3C4BE9045CE4A090E2BB7B20AF5E387C5028") + StringUtils.urlencode(keyw);
        } else {
            url = Constant.ADDRESS_BTFOX + StringUtils.urlencode(keyw);
        }

        // Sort is a query parameter. Sorting by hits on page 3 gives
        // "<address><keyword>&sort=hits&page=3".
        if (checkid == R.id.sltime) {
            url = url + "&sort=time";
        } else if (checkid == R.id.hot) {
            url = url + "&sort=hits";
        } else if (checkid == R.id.daxiao) {
            url = url + "&sort=length";
        } else if (checkid == R.id.xianggguan) {
            url = url + "&sort=rele";
        }


        url = url + "&page=" + pagecount;

        // These headers and the fixed desktop user agent go with every search request.
        // "Connection: close" ends the connection after each page.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        headers.put("Accept-Language", "zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3");
        headers.put("Connection", "close");
        headers.put("Upgrade-Insecure-Requests", "1");
        try {
            Document html = Jsoup.connect(url).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:52.0) Gecko/20100101 Firefox/52.0").headers(headers).get();
            // Each div.item is one result row. A page with none yields an empty list rather than
            // null.
            Elements elements = html.select("div.item");
            List<SearchItem> list = new ArrayList<>();
            for (Element e : elements) {
                SearchItem searchItem = new SearchItem();
                // "abs:href" resolves the link against the page URL, so a relative href is stored
                // as a full URL.
                searchItem.setMagenturi(e.select("div.thread_check").select("a").attr("abs:href"));
                searchItem.setTitle(e.select("div.thread_check").text());
                String minfo = e.select("div.threadlist_note").text();
                // Size is the text between the size label and the date label. The offset of 3
                // skips the two-character label and one separator. The date is everything after
                // its label. A note without both labels leaves the row without size and date.
                try {
                    // For the note "大小：700MB 日期：x", the size is the text from index 3 up to the
                    // date label at index 9, giving "700MB " with its trailing space. The time is
                    // "x".
                    searchItem.setSize(minfo.substring(minfo.indexOf("大小") + 3, minfo.indexOf("日期")));
                    searchItem.setTime(minfo.substring(minfo.indexOf("日期") + 3));
                } catch (StringIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
                // The row is added even when its size and time could not be parsed.
                list.add(searchItem);
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    private String getmagcode(String detailurl) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        headers.put("Accept-Language", "zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3");
        headers.put("Cache-Control", "max-age=0");
        headers.put("Connection", "keep-alive");
        headers.put("Upgrade-Insecure-Requests", "1");

        try {
            Document html = Jsoup.connect(detailurl).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:52.0) Gecko/20100101 Firefox/52.0").headers(headers).get();
            // This selects anchors whose href starts with "magnet:". attr returns the first one's
            // href, or an empty string when the page has none.
            return html.select("a[href^=magnet:]").attr("href");
        } catch (Exception e) {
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
