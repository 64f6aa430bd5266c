/*
 * Searches one source by keyword with a chosen sort and page, fetching through
 * SearchResultUtil.getCiLiBa and returning the parsed items. The base address is always the
 * decoded fixed string, and no Constant value can override it. checkid holds the sort button: it
 * is read from the layout at creation and replaced by onCheckedChanged, which then calls
 * switchsort. Each getsearchlist call raises pagecount before building its address.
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

public class CiLiBaFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private int checkid;

    public static CiLiBaFragment newInstance(String keyword, String engineid) {

        CiLiBaFragment fragment = new CiLiBaFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ciliba, container, false);
        //排序选择组件初始化
        radioGroup=view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // The initial sort is whichever button the layout checks, or -1 if none is checked.
        checkid=radioGroup.getCheckedRadioButtonId();
        rateinfo=view.findViewById(R.id.rateinfo);
        ratebar=view.findViewById(R.id.rate);
        // A true stored flag for this engineid hides the rating views; otherwise the bar submits
        // ratings made by the user.
        if(SharePersistent.getInstance().getrateBoolean(getActivity(),engineid)){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        }else{
            //评价监听
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if(fromUser) {
                        // Math.round rounds half up, so 1.5 stars sends 2.
                        submitscore(Math.round(rating));
                    }
                }
            });
        }
        //结果栏无数据时显示图片
        empty = view.findViewById(R.id.empty);
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        resultRecycle = view.findViewById(R.id.swipe_target);
        resultRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));

        resultRecycle.setItemAnimator(new DefaultItemAnimator());
        resultRecycle.setHasFixedSize(true);
        return view;
    }

    @Override
    public List<SearchItem> getsearchlist() {
        // Advanced before the try, so page numbers keep rising even after a failed fetch.
        pagecount++;
        try {
            StringBuilder address = new StringBuilder();
            address.append(AESURL.decode("BD2A51ED1C664091ED36F73248BC7BC0D5582BA27E512A80FDCB13FDCC09DABE"));
            address.append(StringUtils.urlencode(keyword));
            // The shape is base + keyword _ sort _ page .html. Keyword abc sorted by time on page
            // 3 gives abc_time_3.html, and an unmatched checkid leaves abc__3.html.
            address.append("_");
            if (checkid == R.id.createtime) {
                address.append("time");
            } else if (checkid == R.id.redu) {
                address.append("hits");
            } else if (checkid == R.id.filesize) {
                address.append("size");
            }
            address.append("_").append(pagecount);
            address.append(".html");
            url = address.toString();
            List<SearchItem> result = SearchResultUtil.getCiLiBa(url);
            // Null and empty become null; any exception is printed and also returns null.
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
        // Stored before switchsort so later addresses use the new sort.
        checkid=checkedId;
        switchsort();

    }

}
