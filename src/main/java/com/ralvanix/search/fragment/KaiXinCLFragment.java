/*
 * Shows one engine's search results in a pull-to-load list, with a radio group that picks the sort
 * order and a rating bar for scoring the engine. onCreateView stores the views in inherited fields
 * and records the checked sort button. getsearchlist advances pagecount and builds a URL from the
 * decoded base, the encoded keyword, the page and a sort code, then passes it to
 * SearchResultUtil.getKaixinCL. A new radio choice updates checkid and calls the inherited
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

public class KaiXinCLFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radioGroup;
    /**
     * Read on each fetch to choose the sort suffix; an id matching none of the four branches adds
     * no suffix.
     */
    private int checkid;
    public KaiXinCLFragment() {}

    /**
     * Keyword and engine id go in the arguments Bundle because Android rebuilds fragments through
     * the empty constructor and restores only their arguments.
     */
    public static KaiXinCLFragment newInstance(final String keyword, final String engineid) {
        final KaiXinCLFragment fragment = new KaiXinCLFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kai_xin_cl, container, false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // Seeds the sort from the layout's default selection, so the first fetch already has a
        // code; this is -1 if nothing is checked.
        checkid = radioGroup.getCheckedRadioButtonId();
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // When the stored flag for this engineid is set, the prompt and bar are hidden and no
        // listener is attached, so no score is sent.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(),engineid)) {
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        } else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Rating changes set from code also fire this callback, so only user touches
                    // submit; Math.round turns 3.5 stars into 4.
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
        // The counter is advanced before the URL is built and stays advanced even if the fetch
        // fails.
        pagecount++;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(AESURL.decode("3BE1BA6A9EEF6FCEA97EFFC26D5C36D3E808C7D52CAB934CE3D03BEFF14BA6E4"))
                    .append(StringUtils.urlencode(keyword))
                    .append("/")
                    .append(pagecount);
            // Example: keyword "abc", pagecount 1 and the hot button checked give base +
            // "abc/1-3.html".
            if (checkid == R.id.defaultsort) {
                builder.append("-0");
            } else if (checkid == R.id.zuijin) {
                builder.append("-1");
            }else if (checkid == R.id.filesize) {
                builder.append("-2");
            }else if (checkid == R.id.hot) {
                builder.append("-3");
            }
            builder.append(".html");
            url =builder.toString();
            searchlist= SearchResultUtil.getKaixinCL(url);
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
