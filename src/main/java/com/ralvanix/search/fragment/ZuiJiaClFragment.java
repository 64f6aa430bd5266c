/*
 * Shows one engine's results with a choice of sort order. onCreateView wires the radio group, the
 * rating bar and the result list. getsearchlist builds the request address from four parts: the
 * decoded engine base, the URL-encoded keyword, a sort segment picked by the checked button, and
 * the page number. It then passes that address to SearchResultUtil.getZuiJiaCl. A radio change
 * stores the new button id in checkid before calling switchsort, so later getsearchlist calls read
 * the new sort. pagecount, keyword, url and the views are inherited fields shared with the base
 * fragment.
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

import java.util.List;

/**
 * Results of ZuiJiaCl: base + keyword + sort + page + ".html".
 */
public class ZuiJiaClFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    /**
     * Id of the checked sort button. It is -1 when the layout checks none, and then no sort
     * segment goes into the address.
     */
    private int checkid;

    public static ZuiJiaClFragment newInstance(String keyword, String engineid) {
        ZuiJiaClFragment fragment = new ZuiJiaClFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        // Keyword and engine id travel as fragment arguments, which the framework keeps when it
        // re-creates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zuijiacl, container, false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // The button checked in the layout gives the sort of the first request.
        checkid = radioGroup.getCheckedRadioButtonId();
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // An engine already marked as rated hides the prompt and the bar. Otherwise user ratings
        // go to submitscore.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(), engineid)) {
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        } else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // fromUser skips changes made by code. Math.round turns a rating such as 3.5
                    // into 4.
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
        // Fixed size lets the list skip re-measuring itself when its items change.
        resultRecycle.setHasFixedSize(true);
        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stored before switchsort, so any request made from there reads the new sort.
        checkid = checkedId;
        switchsort();
    }

    @Override
    public List<SearchItem> getsearchlist() {
        // Advanced before the request, so the first call asks for page 1.
        pagecount++;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(AESURL.decode(Constant.ID_ZUIJIACL));
            // URLEncoder form encoding, so "ubuntu server" becomes "ubuntu+server".
            sb.append(StringUtils.urlencode(keyword));
            if (checkid == R.id.xiangguan) {
                sb.append("-0-0-");
            } else if (checkid == R.id.filesize) {
                sb.append("-0-1-");
            } else if (checkid == R.id.createtime) {
                sb.append("-0-2-");
            } else if (checkid == R.id.redu) {
                sb.append("-0-3-");
            }
            // Example: keyword "abc", page 2, first sort gives base + "abc-0-0-2.html".
            url = sb.append(pagecount).append(".html").toString();
            List<SearchItem> result = SearchResultUtil.getZuiJiaCl(url);
            // A page with no rows and a failed fetch both give null, so the caller cannot tell
            // them apart.
            if (result == null || result.size() == 0) {
                return null;
            }
            return result;
        } catch (Exception e) {
            // Any failure is printed and gives null, including one from decoding the base or
            // encoding the keyword.
            e.printStackTrace();
            return null;
        }
    }
}
