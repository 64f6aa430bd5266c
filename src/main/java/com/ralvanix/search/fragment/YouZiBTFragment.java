/*
 * Loads one page of search results for the keyword from a source whose base address is decoded at
 * run time, and parses it with SearchResultUtil.getYouZiBT. Paging state, the keyword, engine id,
 * last url and all views live in SearchResultFragment. This class inflates its layout, wires the
 * rating prompt and sort buttons, and builds the address.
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

public class YouZiBTFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {


    private RadioGroup radioGroup;
    private int checkid;
    /**
     * The Bundle arguments let the platform restore keyword and engine id if it re-creates the
     * fragment.
     */
    public static YouZiBTFragment newInstance(String keyword,final String engineId) {
        YouZiBTFragment fragment = new YouZiBTFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineId);
        fragment.setArguments(args);
        return fragment;
    }

    public YouZiBTFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_youzibt, container, false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // The initial sort is whichever button the layout checks. If none is checked this is -1,
        // which then adds no sort suffix.
        checkid = radioGroup.getCheckedRadioButtonId();
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // A rating already recorded for this engine hides the prompt. Otherwise a user rating such
        // as 1.5 is rounded to 2 and submitted.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(),engineid)){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        }else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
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
        // Incremented up front, so each call fetches the page after the last one, even when the
        // previous fetch failed.
        pagecount++;
        try {
            StringBuilder url = new StringBuilder();
            // The address is base + encoded keyword + "/" + page, then a sort code and ".html".
            url.append(AESURL.decode("978CE7A46501B537914AE41D6763801B8849B4EC3CF0C5E16DFBBC956115E983")).append(StringUtils.urlencode(keyword)).append("/").append(pagecount);
            // Sort codes are default 0, creation time 1, file size 2 and hot 3. For example, page
            // 4 by creation time ends in "/4-1-0.html".
            if (checkid==R.id.defaultsort){
                url.append("-0-0");
            }else if (checkid==R.id.createtime){
                url.append("-1-0");
            }else if (checkid == R.id.filesize){
                url.append("-2-0");
            }else if (checkid == R.id.hot){
                url.append("-3-0");
            }
            url.append(".html");
            // The address is kept in the inherited url field as well as used for the fetch.
            this.url = url.toString();
            List<SearchItem> itemList = SearchResultUtil.getYouZiBT(this.url);
            // Any exception or empty list ends in null.
            if (itemList!=null&&itemList.size()!=0){
                return  itemList;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The new sort is stored first; getsearchlist reads checkid each time it builds an
        // address.
        checkid = checkedId;
        switchsort();
    }
}
