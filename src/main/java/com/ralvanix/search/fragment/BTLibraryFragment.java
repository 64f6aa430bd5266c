/*
 * Shows paged search results for one source, which first needs a query id for the keyword. The
 * first getsearchlist call posts the keyword through getquery, which reads the id from the
 * redirect location and caches it in queryword. Later pages and sort changes reuse that id. Each
 * call advances pagecount and builds a path from the id, the page and the sort codes, which
 * SearchResultUtil.getBTLibrary fetches and parses. onCreateView wires the sort buttons, rating
 * bar and result list into fields inherited from SearchResultFragment.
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
import com.ralvanix.search.util.SearchResultUtil;
import com.ralvanix.search.util.SharePersistent;
import com.ralvanix.search.util.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class BTLibraryFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {


    private RadioGroup radioGroup;
    /**
     * Id of the checked sort button. It picks the sort path segment in getsearchlist.
     */
    private int checkid;
    /**
     * Query id for the keyword, set once getquery succeeds. It depends only on the keyword, so
     * choosing a new sort order does not request it again.
     */
    private String queryword;

    public static BTLibraryFragment newInstance(String keyword, String engineid) {
        final BTLibraryFragment fragment = new BTLibraryFragment();
        final Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_btlibrary, container, false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        checkid = radioGroup.getCheckedRadioButtonId();

        empty = view.findViewById(R.id.empty);

        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // When this engine id's stored rating flag is true, the rating views are hidden and get no
        // listener.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(), engineid)) {
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        } else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only user input submits a score, rounded to the nearest whole star.
                    if (fromUser) {
                        submitscore(Math.round(rating));
                    }

                }
            });
        }

        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        resultRecycle = view.findViewById(R.id.swipe_target);
        resultRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultRecycle.setItemAnimator(new DefaultItemAnimator());
        resultRecycle.setHasFixedSize(true);

        return view;
    }


    @Override
    public List<SearchItem> getsearchlist() {

        // The page counter advances before the URL is built, so the URL carries the new page
        // number.
        pagecount++;
        // A null or empty id means none has been obtained yet, so every call tries again until one
        // is.
        if (StringUtils.isEmpty(queryword)) {
            queryword = getquery("keyword=" + StringUtils.urlencode(keyword));
        }

        try {
            StringBuilder urlbuilder = new StringBuilder();
            urlbuilder.append(AESURL.decode("3E676BBD47D374D77953C73417CA00C20572480F897657CB0EFDAF478A17D54C")).append(queryword).append("/").append(pagecount);
            // Sort is a path segment. Page 3 sorted by file size gives "<address><id>/3/2/0.html".
            // An unmatched button id adds no segment.
            if (checkid == R.id.defaultsort) {
                urlbuilder.append("/0/0");
            } else if (checkid == R.id.createtime) {
                urlbuilder.append("/1/0");
            } else if (checkid == R.id.filesize) {
                urlbuilder.append("/2/0");
            } else if (checkid == R.id.viewcount) {
                urlbuilder.append("/4/0");
            }
            url = urlbuilder.append(".html").toString();
            List<SearchItem> list = SearchResultUtil.getBTLibrary(url);
            // An empty page is returned as null, the same value an exception gives.
            if (list == null || list.size() == 0) {
                return null;
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // posts the keyword and reads the query id from the redirect location
    private String getquery(String body) {
        try {
            URL u = new URL(AESURL.decode("3E676BBD47D374D77953C73417CA00C2C3D89073BDD9E4EAF67429E02F87F1FF"));
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            // Redirects are not followed, so the Location header of this response can be read
            // directly.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Host", AESURL.decode("13E77D6ECBFF1FB3FB64C6C2455D810B"));
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:64.0) Gecko/20100101 Firefox/64.0");
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            OutputStream out = connection.getOutputStream();
            // body is sent as the form body, "keyword=<encoded keyword>", using the platform's
            // default charset.
            out.write(body.getBytes());
            out.flush();
            out.close();
            // Reading a response header sends the request and waits for the reply.
            String loc = connection.getHeaderField("Location");
            connection.disconnect();
            // Without a redirect there is no id; null is asked again on the next page call.
            if (loc == null) {
                return null;
            }
            // The id is the text from index 3 up to the next slash. For the location "/q/abc/1/"
            // that is "abc".
            return loc.substring(3, loc.indexOf("/", 3));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkid = checkedId;
        switchsort();
    }
}
