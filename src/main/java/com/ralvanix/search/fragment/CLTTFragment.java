/*
 * Turns the keyword, a sort choice and a page number into a search address, fetches it with
 * SearchResultUtil.getcilitt and returns the parsed items. The sort comes from a radio group whose
 * checked id lives in checkid. That id is first read from the layout in onCreateView, then
 * replaced by onCheckedChanged, which also calls switchsort. The rating bar, empty-state image and
 * result list setup fill fields not declared here.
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

public class CLTTFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private int checkid;

    public static CLTTFragment newInstance(String keyword, String engineid) {

        CLTTFragment fragment = new CLTTFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cltt, container, false);
        //排序选择组件初始化
        radioGroup=view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // A value of -1 here (no button checked) later adds no sort segment to the address.
        checkid=radioGroup.getCheckedRadioButtonId();
        //结果栏无数据时显示图片
        empty=view.findViewById(R.id.empty);
        rateinfo=view.findViewById(R.id.rateinfo);
        ratebar=view.findViewById(R.id.rate);
        // With the stored flag true for this engineid, the rating views are hidden and no listener
        // is set.
        if(SharePersistent.getInstance().getrateBoolean(getActivity(),engineid)){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        }else{
            //评价监听
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Programmatic rating changes are ignored; a user's 2.5 is sent as 3.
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
        // Incremented before the try, so the page advances even when the fetch fails.
        pagecount++;
        try {
            StringBuilder address = new StringBuilder();
            // An empty Constant.ADDRESS_CLTT selects the decoded fixed base.
            if(StringUtils.isEmpty(Constant.ADDRESS_CLTT))
                address.append(AESURL.decode("27F39C2CF6CA67CF72E0AC82F3EF41305526E40B3F77F5F2559C07EF0C1630519B027984C30A0AA0163142F898FB093B"));
            else
                address.append(Constant.ADDRESS_CLTT);
            address.append(StringUtils.urlencode(keyword));
            // The address is base + keyword + sort + page + .html. Keyword abc sorted by file size
            // on page 1 gives base + abc_length_1.html. An unmatched checkid gives abc1.html.
            if (checkid == R.id.filesize) {
                address.append("_length_");
            }else if (checkid == R.id.redu) {
                address.append("_click_");
            }
            else if (checkid == R.id.createtime) {
                address.append("_ctime_");
            }
            address.append(pagecount);
            address.append(".html");
            url = address.toString();
            List<SearchItem> result = SearchResultUtil.getcilitt(url);
            // Null and empty results both return null, and exceptions are printed and return null
            // too.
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
        // checkid changes first, so the next address carries the new sort.
        checkid=checkedId;
        switchsort();
    }
}
