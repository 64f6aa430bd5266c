/*
 * Shows one engine's search results with a sort choice and an optional rating bar, on top of the
 * inherited SearchResultFragment loading and display. onCreateView wires the radio group, rating
 * bar and result list into fields the base class reads. A sort change stores the checked id in
 * checkid and calls switchsort. getsearchlist builds the request URL from a configurable base
 * address, a sort path segment, the keyword and pagecount, keeps it in url and passes it to
 * SearchResultUtil.getZhongzisou.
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

public class ZhongZiSouFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private int checkid;

    /**
     * Keyword and engine id are stored in the argument Bundle so they survive the system
     * recreating the fragment.
     */
    public static ZhongZiSouFragment newInstance(final String keyword,final String engineid) {
        ZhongZiSouFragment fragment = new ZhongZiSouFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid",engineid);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zhong_zi_sou, container, false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // The listener does not fire for the layout's initial check, so the starting sort is read
        // here; -1 means no sort segment is added.
        checkid = radioGroup.getCheckedRadioButtonId();
        empty =  view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // A stored rating flag for engineid hides both rating views and leaves the bar without a
        // listener.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(), engineid)){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        }else{
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only a user's touch submits; the float is rounded half up, so 4.5 stars
                    // sends 5.
                    if (fromUser)
                        submitscore(Math.round(rating));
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
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkid = checkedId;
        switchsort();
    }

    @Override
    public List<SearchItem> getsearchlist(){

        // Raised before the URL is built, so each call asks for the next page; it is not lowered
        // when the request fails.
        pagecount++;

        try {

            StringBuilder sb = new StringBuilder();
            // A non-empty Constant.ADDRESS_ZHONGZISOU takes precedence; only when it is empty is
            // the fixed base from AESURL.decode used.
            if (StringUtils.isEmpty(Constant.ADDRESS_ZHONGZISOU))
                sb.append(AESURL.decode("DAF4111427652CC6741528E8B2765EFC46E65F6BE8D10A142D95930FC9385703"));
            else
                sb.append(Constant.ADDRESS_ZHONGZISOU);
            // The sort picks a path segment before the keyword: click order, keyword "abc", page 2
            // gives base + "list_click/abc/2"; an id matching none of the three adds no segment,
            // giving base + "abc/2".
            if (checkid==R.id.createtime)
                sb.append("list/");
            else if (checkid==R.id.dianjishu)
                sb.append("list_click/");
            else if (checkid==R.id.filesize)
                sb.append("list_length/");

            url = sb.append(StringUtils.urlencode(keyword)).append("/").append(pagecount).toString();

            // An empty result is folded into null, so no results and failure look the same to the
            // caller.
            List<SearchItem> result = SearchResultUtil.getZhongzisou(url);
            if (result ==null||result.size()==0){
                return null;
            }
            return result;

        } catch (Exception e) {
            // Any exception while building the URL or fetching and parsing it ends here and yields
            // null.
            e.printStackTrace();
            return null;
        }
    }


}
