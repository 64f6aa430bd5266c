/*
 * Shows paged search results for one source and parses them from its HTML table with Jsoup.
 * onCreateView inflates the layout, records the initial sort button, and sets up the rating bar
 * and list views inherited from SearchResultFragment2. getsearchlist advances pagecount and calls
 * getResult, which builds the URL, fetches it and maps the table's result cells to SearchItems.
 * For magnet links, getMagcode passes the detail URL straight to SearchResultUtil.getbthahahash.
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
import com.ralvanix.search.util.SearchResultUtil;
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

public class BTHaHaFragment extends SearchResultFragment2 implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    /**
     * Id of the checked sort button. getResult reads it on every request.
     */
    private int checkid;

    public static BTHaHaFragment newInstance(String keyword, String engineid) {
        final BTHaHaFragment fragment = new BTHaHaFragment();
        final Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_bthaha, container, false);

        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        // This starts as the button checked in the layout. onCheckedChanged replaces it later.
        checkid = radioGroup.getCheckedRadioButtonId();

        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // If the stored flag for this engine id says a rating was already given, the rating views
        // are hidden and no listener is attached.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(), engineid)) {
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        } else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only a user's touch submits a score, rounded to a whole number of stars.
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
        // The counter advances before the request, so the URL carries the number of the page now
        // being fetched.
        pagecount++;
        List<SearchItem> ret = getResult(keyword);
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
        // A blank configured address falls back to the built-in one. "?c=" starts the query string
        // that the sort and page parameters follow.
        if (StringUtils.isEmpty(Constant.ADDRESS_BTHAHA)) {
            url = AESURL.decode("00DD8ADEA4ADEB4E76892B300A8C865DA20558C526A81BADF99D92C049E813410A8B80941BF63B98A27384AB481D4D00") + StringUtils.urlencode(keyw) + "?c=";
        } else {
            url = Constant.ADDRESS_BTHAHA + StringUtils.urlencode(keyw) + "?c=";
        }

        // Each sort branch ends with "&" so that "p=" can follow directly. Sorting by size on page
        // 2 gives "<address><keyword>?c=&s=length&p=2".
        if (checkid == R.id.sltime) {
            url = url + "&s=create_time&";
        } else if (checkid == R.id.daxiao) {
            url = url + "&s=length&";
        } else if (checkid == R.id.xianggguan) {
            url = url + "&s=relavance&";
        }

        url = url + "p=" + pagecount;

        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        headers.put("Accept-Language", "zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3");
        headers.put("Connection", "close");
        headers.put("Upgrade-Insecure-Requests", "1");
        try {
            Document html = Jsoup.connect(url).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:52.0) Gecko/20100101 Firefox/52.0").headers(headers).get();
            // Results are the td.x-item cells inside table.table.
            Elements elements = html.select("table.table").select("td.x-item");
            // The first and last matched cells are removed and never become results. Each
            // remaining cell becomes one SearchItem.
            elements.remove(0);
            elements.remove(elements.size() - 1);
            List<SearchItem> list = new ArrayList<>();
            for (Element e : elements) {
                SearchItem searchItem = new SearchItem();
                // "abs:href" turns a relative link into a full URL, using the page URL as its
                // base.
                searchItem.setMagenturi(e.select("a").attr("abs:href"));
                searchItem.setTitle(e.select("a").text());
                String minfo = e.select("div.tail").text();
                // Size runs from one character past "Total size:" up to "Total requests". For
                // "Total size: 1 GB Total requests" it yields "1 GB " with a trailing space.
                // A tail without these labels leaves the row without size and time.
                try {
                    // The +1 skips the character after the label. "Total size: 2 GB Total
                    // requests" therefore yields "2 GB ".
                    searchItem.setSize(minfo.substring(minfo.indexOf("Total size:") + "Total size:".length() + 1, minfo.indexOf("Total requests")));
                    // Time is everything after "access time:", including the space after the
                    // colon, so "access time: x" gives " x".
                    searchItem.setTime(minfo.substring(minfo.indexOf("access time:") + "access time:".length()));
                } catch (StringIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
                // The item is kept even when its size and time could not be parsed.
                list.add(searchItem);
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Finding the hash is left entirely to SearchResultUtil.getbthahahash, which gets the detail
     * URL as given.
     */
    private String getmagcode(String detailurl) {

        return SearchResultUtil.getbthahahash(detailurl);

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A change made while a load runs is kept; switchsort reloads with it when that load ends.
        checkid = checkedId;
        switchsort();
    }
}
