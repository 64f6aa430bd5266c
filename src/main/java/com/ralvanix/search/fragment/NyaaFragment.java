/*
 * Shows one engine's results in a pull-to-load list, with radio buttons choosing the sort and a
 * rating bar scoring the engine. onCreateView fills inherited view fields and records the default
 * sort. getsearchlist advances pagecount and builds a query string from the decoded base, the
 * encoded keyword and sort and page parameters, then calls SearchResultUtil.getNyaa. A radio
 * change stores the new id and calls the inherited switchsort.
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

public class NyaaFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radioGroup;
    /**
     * Chooses the s and o parameters per fetch; with an id other than createtime, hot or filesize,
     * the page number follows the "&" without "p=".
     */
    private int checkid;
    public NyaaFragment() {
        // Required empty public constructor
    }
    /**
     * Arguments sit in a Bundle because the framework recreates fragments through the empty
     * constructor and restores only that Bundle.
     */
    public static NyaaFragment newInstance(final String keyword, final String engineid) {
        final NyaaFragment fragment = new NyaaFragment();
        final Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid",engineid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_nyaa, container, false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // Seeds the sort from the layout so the first query has parameters.
        checkid = radioGroup.getCheckedRadioButtonId();
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // A set flag for this engineid hides the rating views, and no listener is attached.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(),engineid)) {
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        } else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Ignores ratings set from code; Math.round turns 3.5 into 4 for submitscore.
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
        // Incremented first, so the p parameter is the new value, and it stays advanced after a
        // failed fetch.
        pagecount++;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(AESURL.decode("D44A9805054F07A38225E1EAACC50CED9E07DB70CDC94F88C8490390723D38D7"))
                    .append(StringUtils.urlencode(keyword))
                    .append("&");
            // Example: keyword "abc", pagecount 2 and the filesize button checked give base +
            // "abc&s=size&o=desc&p=2".
            if (checkid == R.id.createtime) {
                builder.append("s=id&o=desc&p=");
            } else if (checkid == R.id.hot) {
                builder.append("s=downloads&o=desc&p=");
            }else if (checkid == R.id.filesize) {
                builder.append("s=size&o=desc&p=");
            }
            builder.append(pagecount);
            url =builder.toString();
            searchlist= SearchResultUtil.getNyaa(url);
            // Empty and null results both come back as null.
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
