/*
 * A search-results page for one engine whose results can be ordered with a radio group. checkid
 * holds the selected button, and onCheckedChanged updates it and calls switchsort. getsearchlist
 * builds each page URL from the keyword, the order value for checkid and pagecount, then parses it
 * with SearchResultUtil.getSkrbt. The rating row is hidden once this engineid is rated; otherwise
 * the rounded user rating is submitted.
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

public class SkrBTFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener{


    /**
     * Taken from the button checked in the layout when the view is created, then follows the
     * user's choice.
     */
    private int checkid;
    private RadioGroup radioGroup;

    public static SkrBTFragment newInstance(String keyword, String engineid) {

        SkrBTFragment fragment = new SkrBTFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid",engineid);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_skrbt,container,false);
        radioGroup = v.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // Read from the inflated layout so the first request uses its default order.
        checkid = radioGroup.getCheckedRadioButtonId();
        empty = v.findViewById(R.id.empty);
        rateinfo = v.findViewById(R.id.rateinfo);
        ratebar = v.findViewById(R.id.rate);
        if(SharePersistent.getInstance().getrateBoolean(getActivity(),engineid)){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        }else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (fromUser) {//用户打分
                        // Only user changes submit a score; Math.round maps a rating such as 2.5
                        // to 3.
                        submitscore(Math.round(rating));
                    }
                }
            });
        }
        swipeToLoadLayout = v.findViewById(R.id.swipeToLoadLayout);
        resultRecycle = v.findViewById(R.id.swipe_target);
        resultRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultRecycle.setItemAnimator(new DefaultItemAnimator());
        resultRecycle.setHasFixedSize(true);
        return v;
    }


    @Override
    public List<SearchItem> getsearchlist() {
        // Bumped before the URL is built, so pagecount 0 gives p=1 on the first call; a failed
        // page still advances the count.
        pagecount++;
        try {
            StringBuilder sb = new StringBuilder();
            // The base address comes from AESURL.decode of a constant, followed by the URL-encoded
            // keyword.
            sb.append(AESURL.decode("C93B18EC75C35C8A801C19F053271A78805BCD6C3AFD72001FA898F949B5AC9159D86A7C5714B59637D25A1B0970B2DF")).append(StringUtils.urlencode(keyword));
            // The order value follows "s=", and the page number follows "p="; e.g. filesize
            // checked with pagecount 2 ends the URL in "&s=length&p=2".
            if(checkid == R.id.xiangguan){
                sb.append("&s=relevance&p=");
            }else if (checkid == R.id.filesize){
                sb.append("&s=length&p=");
            }else if (checkid == R.id.createtime){
                sb.append("&s=date&p=");
            }
            sb.append(pagecount);
            url = sb.toString();
            List<SearchItem> result = SearchResultUtil.getSkrbt(url);
            if(result!=null&&result.size()!=0){
                return result;
            }
            // An empty result, a null result and any exception all return null.
            return null;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stored before switchsort so that any request it starts reads the new order.
        checkid = checkedId;
        switchsort();
    }
}
