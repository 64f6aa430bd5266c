/*
 * Loads one engine's results page by page into a list, with radio buttons for the sort and a
 * rating bar for scoring the engine. onCreateView stores the views in inherited fields and records
 * the checked sort button. getsearchlist advances pagecount and appends to the decoded base the
 * encoded keyword, a field-and-direction segment and the page, then calls
 * SearchResultUtil.getNimasou. A new sort choice updates checkid and calls the inherited
 * switchsort.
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

public class NiMaSouFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radioGroup;
    /**
     * Picks the sort segment on each fetch; the four handled ids are createtime, hot, lasthot and
     * filesize, and any other id adds nothing.
     */
    private int checkid;
    public NiMaSouFragment() {
        // Required empty public constructor
    }
    /**
     * Keyword and engine id ride in the arguments Bundle, which is what the framework restores on
     * recreation.
     */
    public static NiMaSouFragment newInstance(final String keyword, final String engineid) {
        NiMaSouFragment fragment = new NiMaSouFragment();
        final Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_nimasou, container, false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // The layout's default choice gives the first request a sort before any user input.
        checkid = radioGroup.getCheckedRadioButtonId();
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // When this engineid's stored flag is set, the rating views are hidden and no score can be
        // submitted.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(),engineid)) {
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        } else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only ratings from the user are sent; Math.round turns 1.5 into 2.
                    if (fromUser){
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
        List<SearchItem>searchlist=null;
        // Advanced before the URL is built, so every call moves on one page, whether or not the
        // fetch succeeds.
        pagecount++;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(AESURL.decode("C938FDA2C0EAC8999D60CBED1700B9F78AD799898578ED1BBE7A45BC2AB85328"))
                    .append(StringUtils.urlencode(keyword));
            // Example: keyword "abc", pagecount 3 and the hot button checked give base +
            // "abc-hot-desc-3"; no ".html" suffix is added here.
            if (checkid == R.id.createtime) {
                builder.append("-first-asc-");
            } else if (checkid == R.id.hot) {
                builder.append("-hot-desc-");
            }else if (checkid == R.id.lasthot) {
                builder.append("-last-asc-");
            }else if (checkid == R.id.filesize) {
                builder.append("-size-desc-");
            }
            builder.append(pagecount);
            url =builder.toString();
            searchlist= SearchResultUtil.getNimasou(url);
            // Returns null for an empty list as well as for null, so callers make one check.
            if (searchlist == null ||searchlist.size() == 0){
                return null;
            }
        } catch( Exception e){
            e.printStackTrace();
        }
        return searchlist;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkid = checkedId;
        switchsort();

    }
}
