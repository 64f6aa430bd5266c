/*
 * Shows search results for one source from a single request, with no sorting or paging.
 * getsearchlist builds the URL from the configured or built-in address plus the encoded keyword.
 * It stores that URL in the inherited url field and lets SearchResultUtil.getNyaa fetch and parse
 * it. onCreateView sets up the rating bar and the result list in fields inherited from
 * SearchResultFragment.
 */
package com.ralvanix.search.fragment;

import android.content.Context;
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
import com.ralvanix.search.util.Constant;
import com.ralvanix.search.util.SearchResultUtil;
import com.ralvanix.search.util.SharePersistent;
import com.ralvanix.search.util.StringUtils;

import java.util.List;

public class BTTFragment extends SearchResultFragment {
   @Override
    public List<SearchItem> getsearchlist() {
        // pagecount is neither read nor changed here, so with the same keyword and address every
        // call builds the same URL.
        StringBuilder urlbuilder = new StringBuilder();
        // A blank configured address falls back to the built-in one.
        if (StringUtils.isEmpty(Constant.ADDRESS_BTT)) {
            urlbuilder.append(AESURL.decode("BA69D21F990068BA1AEDD290A9CE285269BF73C7E3D115434B82BCE0B148582A"));
        } else {
            urlbuilder.append(Constant.ADDRESS_BTT);
        }
        urlbuilder.append(StringUtils.urlencode(keyword));
        url = urlbuilder.toString();
        List<SearchItem> newlist = SearchResultUtil.getNyaa(url);
        // An empty result is reported as null, like a failed fetch.
        if (newlist == null || newlist.size() == 0) {
            return null;
        }
        return newlist;
    }

    /**
     * The keyword and engine id are stored as fragment arguments, which the framework keeps when
     * it recreates the fragment.
     */
    public static BTTFragment newInstance(String keyword, String engineid) {
        BTTFragment fragment = new BTTFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_nyaa_new, container, false);

        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // If this engine id is already flagged as rated, both rating views are hidden and no
        // listener is set.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(), engineid)) {
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        } else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only a user's rating is submitted, rounded to a whole number of stars.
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
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
