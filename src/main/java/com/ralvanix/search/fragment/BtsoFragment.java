/*
 * Builds the paged search address for one result source from the keyword, fetches it through
 * SearchResultUtil.getBtSow and hands the parsed items back. newInstance puts the keyword and
 * engine id into the arguments bundle, which the system keeps when it recreates the fragment.
 * onCreateView fills view fields not declared here: the result list, an empty-state image and an
 * optional rating bar. Each getsearchlist call advances pagecount and requests that page.
 */
package com.ralvanix.search.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.ralvanix.search.R;
import com.ralvanix.search.po.SearchItem;
import com.ralvanix.search.util.AESURL;
import com.ralvanix.search.util.Constant;
import com.ralvanix.search.util.SearchResultUtil;
import com.ralvanix.search.util.SharePersistent;
import com.ralvanix.search.util.StringUtils;

import java.util.List;

public class BtsoFragment extends SearchResultFragment {

    public static BtsoFragment newInstance(String keyword, String engineid) {

        BtsoFragment fragment = new BtsoFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_btso, container, false);
        //结果栏无数据时显示图片
        empty=view.findViewById(R.id.empty);
        rateinfo=view.findViewById(R.id.rateinfo);
        ratebar=view.findViewById(R.id.rate);
        // When the stored flag for this engineid is true, both rating views are hidden and no
        // listener is attached, so no score can be sent.
        if(SharePersistent.getInstance().getrateBoolean(getActivity(),engineid)){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        }else{
            //评价监听
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only a user touch submits, and the score is rounded, so 3.5 stars sends 4
                    // and 2.4 sends 2.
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
        // pagecount goes up before the address is built, so from 0 the first call asks for page 1.
        pagecount++;
        StringBuilder address=new StringBuilder();
        // An empty Constant.ADDRESS_BTSOW falls back to the decoded fixed base; otherwise the
        // constant is the base.
        if(StringUtils.isEmpty(Constant.ADDRESS_BTSOW))
            address.append(AESURL.decode("C31650A70B4B7B43926843BB7B3CAD7A79C90B666BA46C3FAC1FC985844005E1"));
        else
            address.append(Constant.ADDRESS_BTSOW);
        url=address.append(StringUtils.urlencode(keyword)).append("/page/").append(pagecount).toString();
        List<SearchItem> result=SearchResultUtil.getBtSow(url);
        // Null and empty results both come back as null, and any exception from the fetch passes
        // to the caller.
        if(result==null||result.size()==0){
            return null;
        }else{
            return result;
        }

    }


}
