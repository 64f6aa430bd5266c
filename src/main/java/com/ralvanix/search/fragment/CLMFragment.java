/*
 * Builds a search address for one result source from the keyword, a sort choice and a page number,
 * fetches it with SearchResultUtil.getclm and returns the parsed items. A radio group picks the
 * sort. onCreateView reads the initially checked button into checkid, and onCheckedChanged
 * replaces it and calls switchsort. The rating bar, empty-state image and result list go into
 * fields not declared here.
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

public class CLMFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private int checkid;

    public static CLMFragment newInstance(String keyword, String engineid) {

        CLMFragment fragment = new CLMFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);

        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_btclm, container, false);
        //排序选择组件初始化
        radioGroup=view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // Holds the layout's initially checked button; getCheckedRadioButtonId gives -1 if none is
        // checked, and that id adds no sort segment later.
        checkid=radioGroup.getCheckedRadioButtonId();
        //结果栏无数据时显示图片
        empty=view.findViewById(R.id.empty);
        rateinfo=view.findViewById(R.id.rateinfo);
        ratebar=view.findViewById(R.id.rate);
        // A true stored flag for this engineid hides the rating views and leaves the bar without a
        // listener.
        if(SharePersistent.getInstance().getrateBoolean(getActivity(),engineid)){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        }else{
            //评价监听
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only user touches submit a score, and Math.round turns 3.5 into 4.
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
        // Advanced before the try, so a failed fetch still moves on to the next page number.
        pagecount++;
        try {
            StringBuilder address = new StringBuilder();
            if(StringUtils.isEmpty(Constant.ADDRESS_CLM))
                address.append(AESURL.decode("C8969D9C663087B2CEE1DDDB71AF131A48D3BDF51C03A1930B1178B66D1BE6C6"));
            else
                address.append(Constant.ADDRESS_CLM);
            address.append("-").append(StringUtils.urlencode(keyword));
            address.append("-0");
            // The address shape is base-keyword-0-sort-page.html. For keyword abc, sorted by hot,
            // on page 2 it is base-abc-0-3-2.html. An unmatched checkid drops the sort part,
            // giving base-abc-0-2.html.
            if (checkid == R.id.xiangguan) {
                address.append("-0");
            }else if (checkid == R.id.hot) {
                address.append("-3");
            }
            else if (checkid == R.id.createtime) {
                address.append("-2");
            }
            else if (checkid == R.id.lasttime) {
                address.append("-4");
            }
            address.append("-").append(pagecount);
            address.append(".html");
            url = address.toString();
            List<SearchItem> result = SearchResultUtil.getclm(url);
            // Null and empty both become null; an exception is printed and also yields null.
            if (result == null || result.size() == 0) {
                return null;
            } else {
                return result;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkid is set first so the next address built uses the new sort.
        checkid=checkedId;
        switchsort();
    }
}
