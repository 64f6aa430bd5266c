/*
 * Fetches search results for one engine one page at a time. Here the sort and the page travel as
 * query parameters after the URL-encoded keyword. newInstance stores keyword and engineid as
 * arguments. onCreateView wires the inherited result list, empty view and rating bar and records
 * which sort button starts checked. getsearchlist increments pagecount, writes the address into
 * url and returns what SearchResultUtil.getBTCatMe parses from it. A sort change updates checkid
 * first and then calls switchsort.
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
 * Use the {@link BTCatMeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BTCatMeFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radioGroup;
    /**
     * Holds the id of the checked sort button, or -1 when nothing is checked, which adds no sort
     * parameter.
     */
    private int checkid;
    public BTCatMeFragment() {
        // Required empty public constructor
    }
    /**
     * Arguments are passed through the Bundle so that Android can restore them when it recreates
     * the fragment.
     */
    public static BTCatMeFragment newInstance(String keyword, String engineid) {
        BTCatMeFragment fragment = new BTCatMeFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_btcat_me, container, false);
        radioGroup = v.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        checkid=radioGroup.getCheckedRadioButtonId();
        empty=v.findViewById(R.id.empty);
        rateinfo=v.findViewById(R.id.rateinfo);
        ratebar=v.findViewById(R.id.rate);
        // A true stored flag for this engineid hides the rating views. Otherwise user-made ratings
        // are rounded to whole stars (2.5 gives 3) and sent with submitscore.
        if(SharePersistent.getInstance().getrateBoolean(getActivity(),engineid)){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);

        }else{
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (fromUser)
                        submitscore(Math.round(rating));
                }
            });
        }

        swipeToLoadLayout=v.findViewById(R.id.swipeToLoadLayout);
        resultRecycle=v.findViewById(R.id.swipe_target);
        resultRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultRecycle.setItemAnimator(new DefaultItemAnimator());
        // Lets RecyclerView avoid relaying itself out when only adapter contents change.
        resultRecycle.setHasFixedSize(true);
        return v;
    }
    @Override
    public List<SearchItem> getsearchlist() {
        // Incremented before the address is built, so every call moves on one page.
        pagecount++;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // Example: sorting by filesize on page 3 ends the address with "&s=file_size&p=3".
            // Defaultsort, or an id that matches no branch, ends it with just "&p=3".
            stringBuilder.append(AESURL.decode("D14422DC879D1B837481642B4AEA12447B9AC6FA27E3DBF0F18D489E7801A780")).append(StringUtils.urlencode(keyword));
            if(checkid==R.id.defaultsort){
                // default sort adds no parameter
            }else if(checkid==R.id.createtime){
                stringBuilder.append("&s=datetime");
            }
            else if(checkid==R.id.filesize){
                stringBuilder.append("&s=file_size");
            }
            url = stringBuilder.append("&p=").append(pagecount).toString();
            List<SearchItem> sl = SearchResultUtil.getBTCatMe(url);
            // An empty result is turned into null, the same as the failure path below.
            if (sl != null && sl.size() != 0)
                return sl;
            else
                return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkid is set before switchsort, so the next address reflects the chosen sort.
        checkid=checkedId;
        switchsort();
    }
}
