/*
 * Shows one engine's search results in a pull-to-load list with an optional star rating, and
 * offers no sort choice. onCreateView binds the inherited list, empty view and rating views. Each
 * getsearchlist call advances the page counter, builds the page address and passes it to
 * SearchResultUtil.getCiLiHome.
 */
package com.ralvanix.search.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.ralvanix.search.R;
import com.ralvanix.search.po.SearchItem;
import com.ralvanix.search.util.AESURL;
import com.ralvanix.search.util.SearchResultUtil;
import com.ralvanix.search.util.SharePersistent;
import com.ralvanix.search.util.StringUtils;

import java.util.List;

public class CiliHomeFragment extends SearchResultFragment {

    public static CiliHomeFragment newInstance(String keyword, String engineid) {
        CiliHomeFragment fragment = new CiliHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        bundle.putString("engineid", engineid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cili_home, container, false);
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // If this engine's rating flag is already stored as true, the rating views are hidden and
        // no listener is set.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(), engineid)) {
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        } else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (fromUser) {
                        // Half stars round up, so 3.5 is sent as 4.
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
        // Raised before use and never lowered, so a failed or empty page is skipped on the next
        // call.
        pagecount++;
        List<SearchItem> list = null;
        try {
            // The address is the decoded base, the URL-encoded keyword, "_" and the page number.
            // For keyword "abc" on page 3 it ends "abc_3.html".
            url = new StringBuilder().append(AESURL.decode("27F39C2CF6CA67CF72E0AC82F3EF41303418AD8C31A5E9CD024966A7F1E51309CF5F9996ACB4317857ABF297CC007E70")).append(StringUtils.urlencode(keyword)).append("_").append(pagecount).append(".html").toString();
            list = SearchResultUtil.getCiLiHome(url);
            // Empty results and exceptions are both reported as null.
            if (list != null && list.size() != 0) {
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
