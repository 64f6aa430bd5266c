/*
 * Builds a keyword search address with a sort path and page number, fetches it through
 * SearchResultUtil.getciligou and returns the parsed items. The base is always the decoded fixed
 * string, and the address ends with the page number, with no .html suffix. The sort button id is
 * kept in checkid. It is set from the layout in onCreateView and replaced in onCheckedChanged,
 * which then calls switchsort.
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

public class CiLiGouFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private int checkid;

    public static CiLiGouFragment newInstance(String keyword, String engineid) {

        CiLiGouFragment fragment = new CiLiGouFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ciligou, container, false);
        //排序选择组件初始化
        radioGroup=view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // This is -1 if the layout checks no button, which leaves the sort path out of the
        // address.
        checkid=radioGroup.getCheckedRadioButtonId();
        //结果栏无数据时显示图片
        empty = view.findViewById(R.id.empty);
        rateinfo=view.findViewById(R.id.rateinfo);
        ratebar=view.findViewById(R.id.rate);
        // If the stored flag for this engineid is true, the rating views are hidden and no
        // listener is attached.
        if(SharePersistent.getInstance().getrateBoolean(getActivity(),engineid)){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        }else{
            //评价监听
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only ratings made by the user are submitted, rounded, so 3.5 sends 4.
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
    public List<SearchItem> getsearchlist() {
        // Raised before the try, so a failed fetch still uses up that page number.
        pagecount++;
        try {
            StringBuilder address = new StringBuilder();
            address.append(AESURL.decode("ECE54632BB7BA350D823DC5FF267068546797F24E27AEA38077D36C9FAC6F712"));
            address.append(StringUtils.urlencode(keyword));
            // Keyword abc sorted by size on page 2 gives base + abc/size/2, and an unmatched
            // checkid gives abc2.
            if (checkid == R.id.filesize) {
                address.append("/size/");
            } else if (checkid == R.id.createtime) {
                address.append("/time/");
            } else if (checkid == R.id.redu) {
                address.append("/hot/");
            }
            address.append(pagecount);
            url = address.toString();
            List<SearchItem> result = SearchResultUtil.getciligou(url);
            // Callers get null for a null or empty list, and also null after a printed exception.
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
        // Set before switchsort so the next address uses the new sort.
        checkid=checkedId;
        switchsort();
    }

}
