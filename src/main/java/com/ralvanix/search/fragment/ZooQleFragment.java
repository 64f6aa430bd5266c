/*
 * Shows one engine's search results with a sort choice and an optional rating bar, relying on the
 * inherited SearchResultFragment logic to load and display them. onCreateView wires the radio
 * group, rating bar and result list into fields the base class reads. A sort change stores the
 * checked id in checkid and calls switchsort. getsearchlist appends page, keyword and sort as
 * query parameters to a configurable base address, keeps the result in url and passes it to
 * SearchResultUtil.getZooqle.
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

public class ZooQleFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private int checkid;

    /**
     * Keyword and engine id are kept in the argument Bundle so they outlive recreation of the
     * fragment.
     */
    public static ZooQleFragment newInstance(final String keyword, final String engineid) {
        ZooQleFragment fragment = new ZooQleFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zooqle, container, false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // Setting the listener does not report the button already checked in the layout, so the
        // starting sort is read directly; -1 leaves the sort parameter empty.
        checkid = radioGroup.getCheckedRadioButtonId();
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // When the stored rating flag for engineid is set, both rating views are hidden and no
        // score can be submitted.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(), engineid)) {
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        } else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Scores from code are ignored; a user's 1.5 stars rounds to 2.
                    if (fromUser)
                        submitscore(Math.round(rating));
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
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkid = checkedId;
        switchsort();
    }

    @Override
    public List<SearchItem> getsearchlist() {

        // Raised before the query is built, so each call requests the next page, and it stays
        // raised after a failed request.
        pagecount++;

        try {
            StringBuilder sb = new StringBuilder();
            // A non-empty Constant.ADDRESS_ZOOQLE overrides the fixed base from AESURL.decode.
            if (StringUtils.isEmpty(Constant.ADDRESS_ZOOQLE))
                sb.append(AESURL.decode("6D7F2C583DEBEEB133BA3B2F52731FD793342B9CD2FAD661C8531004ABB5099D"));
            else
                sb.append(Constant.ADDRESS_ZOOQLE);
            // No separator is added before "pg=", so the chosen base has to end where the query
            // parameters begin.
            sb.append("pg=").append(pagecount).append("&q=").append(StringUtils.urlencode(keyword)).append("&v=t&s=");
            // Every sort here is descending: page 1, keyword "abc", size order gives
            // "pg=1&q=abc&v=t&s=sz&sd=d"; an unmatched id ends the URL with an empty "s=".
            if (checkid == R.id.hot)
                sb.append("ns&sd=d");
            else if (checkid == R.id.filesize)
                sb.append("sz&sd=d");
            else if (checkid == R.id.createtime)
                sb.append("dt&sd=d");
            url = sb.toString();
            List<SearchItem> result = SearchResultUtil.getZooqle(url);
            // An empty parse is folded into null, the same value a failure returns.
            if (result == null || result.size() == 0) {
                return null;
            }

            return result;

        } catch (Exception e) {
            // Any exception during the fetch or parse yields null rather than reaching the caller.
            e.printStackTrace();
            return null;
        }
    }
}
