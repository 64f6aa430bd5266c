/*
 * Shows one engine's search results with a sort choice and an optional star rating. onCreateView
 * binds the inherited list, empty view and rating views, and reads the checked sort id.
 * getsearchlist builds a page address from the decoded base, the encoded keyword, the page counter
 * and a numeric sort suffix, then parses it with SearchResultUtil.getDHTSeek. Changing the sort
 * stores the id and calls the inherited switchsort.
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

import java.util.List;

/**
 * zhongzimaos搜索结果
 */
public class DHTSeekFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radioGroup;
    /**
     * Sort id used by getsearchlist. It starts as the layout's checked button, or -1 if none is
     * checked.
     */
    private int checkid;

    public static DHTSeekFragment newInstance(String keyword, String engineid) {
        DHTSeekFragment fragment = new DHTSeekFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        bundle.putString("engineid", engineid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zhongzimaos, container, false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        checkid = radioGroup.getCheckedRadioButtonId();
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // If the engine's rating flag is already set, the rating views are hidden and no listener
        // is installed.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(), engineid)) {
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        } else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (fromUser) {
                        // Rounded to a whole score, so 1.5 becomes 2.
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
        // Incremented before the address is built and kept on failure, so each call asks for a new
        // page.
        pagecount++;
        List<SearchItem> list = null;
        try {
            StringBuilder sb =new StringBuilder();
            sb.append(AESURL.decode("1B29570BFF860FB3FD97D4D870EF83E6DC22A9582D576A224DAB3935BDA13BCF"));
            // The page number comes before the sort code. Keyword "abc", page 2 and size sort give
            // base + "abc/2-2.html"; an id matching no branch gives base + "abc/2.html".
            sb.append(StringUtils.urlencode(keyword)).append("/").append(pagecount);
            if (checkid == R.id.createtime) {
                sb.append("-1");
            } else if (checkid == R.id.filesize) {
                sb.append("-2");
            } else if (checkid == R.id.hot) {
                sb.append("-3");
            } else if (checkid == R.id.xiangguan) {
                sb.append("-4");
            }
            sb.append(".html");
            url = sb.toString();
            list = SearchResultUtil.getDHTSeek(url);
            // No results and errors both give null.
            if (list != null && list.size() != 0) {
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The new id takes effect only in the next getsearchlist call.
        checkid = checkedId;
        switchsort();
    }
}
