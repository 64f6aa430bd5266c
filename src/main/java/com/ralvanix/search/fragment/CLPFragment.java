/*
 * Fetches results for the keyword from one source through SearchResultUtil.getclp, using a single
 * address made of a base plus the encoded keyword. Only a getsearchlist call that leaves pagecount
 * at 1 can return items. The radio group's checked id is kept in checkid, and each change calls
 * switchsort. onCreateView fills the shared view fields and sets up the rating bar unless it is
 * turned off for this engineid.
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

public class CLPFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private int checkid;

    public static CLPFragment newInstance(String keyword, String engineid) {

        CLPFragment fragment = new CLPFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clp, container, false);
        //排序选择组件初始化
        radioGroup=view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // Starts from the layout's checked button, or -1 if none is checked.
        checkid=radioGroup.getCheckedRadioButtonId();
        //结果栏无数据时显示图片
        empty=view.findViewById(R.id.empty);
        rateinfo=view.findViewById(R.id.rateinfo);
        ratebar=view.findViewById(R.id.rate);
        // When the stored flag for this engineid is true, both rating views are hidden and no
        // rating change is listened for.
        if(SharePersistent.getInstance().getrateBoolean(getActivity(),engineid)){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        }else{
            //评价监听
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only ratings set by the user are sent, and they are rounded, so 4.5 sends 5.
                    if(fromUser) {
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
    public List<SearchItem> getsearchlist(){
        // pagecount rises on every call, including the calls turned away below.
        pagecount++;
        // The address takes no page, so the site has one page of results; a later call gives none
        // rather than that page again.
        if (pagecount > 1) {
            return null;
        }
        try {
            StringBuilder address = new StringBuilder();
            // An empty Constant.ADDRESS_CLP means the decoded fixed base is used instead.
            if(StringUtils.isEmpty(Constant.ADDRESS_CLP))
                address.append(AESURL.decode("5496B0F9701C8AEAC6B20F80089B01D57A81D3ABE6136746E462450FC8B9637D"));
            else
                address.append(Constant.ADDRESS_CLP);
            // The keyword is appended URL-encoded, so "abc" gives address + "abc".
            address.append(StringUtils.urlencode(keyword));
            url = address.toString();
            List<SearchItem> result = SearchResultUtil.getclp(url);
            // An empty or null result becomes null, so callers only ever see null or a non-empty
            // list.
            if (result == null || result.size() == 0) {
                return null;
            } else {
                return result;
            }
        }catch (Exception e){
            // Any exception while building or fetching is printed, and the method then returns
            // null.
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The new id is stored before switchsort runs.
        checkid=checkedId;
        switchsort();
    }

}
