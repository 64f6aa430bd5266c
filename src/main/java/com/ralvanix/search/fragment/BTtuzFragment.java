/*
 * Fetches and lists one engine's search results for a keyword, with the sort order chosen in a
 * radio group and an optional rating bar for the engine. newInstance packs the keyword and engine
 * id into the arguments, and onCreateView fills inherited view fields and captures the checked
 * sort button. Every getsearchlist call moves the inherited page counter forward and builds the
 * page URL from a decoded prefix, the encoded keyword, a sort segment and the page number. It then
 * passes that URL to SearchResultUtil.getBTtuz. Sort changes update the stored id and call
 * switchsort.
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

public class BTtuzFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Id of the checked sort button, or -1 if none is checked. Either way, an unknown id adds no
     * sort segment.
     */
    private int checkid ;
    private RadioGroup radioGroup ;


    public BTtuzFragment() {
    }

    public static BTtuzFragment newInstance(String keyword,String engineid) {
        BTtuzFragment fragment = new BTtuzFragment();
        Bundle args = new Bundle();
        args.putString("keyword",keyword);
        args.putString("engineid",engineid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_bttuz,container,false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // Reads the layout's preselected button, so the first request does not wait for a user
        // choice.
        checkid = radioGroup.getCheckedRadioButtonId();
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // The rating bar is shown, and its listener attached, only while this engine has no stored
        // rating.
        boolean israte = SharePersistent.getInstance().getrateBoolean(getActivity(),engineid);
        if(israte){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);

        }else{
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only a change made by the user is submitted, rounded to whole stars, so 2.5
                    // becomes 3.
                    if(fromUser){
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



        return view ;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkid = checkedId;
        switchsort();
    }

    @Override
    public List<SearchItem> getsearchlist() {



        // The counter advances before the URL is built and is not rolled back on failure. From 0,
        // the first page requested is 1.
        pagecount = pagecount +1 ;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(AESURL.decode("37D5EEF51ABC0DF41DC66D36F3162E1EA8E4CF3931A531ED149080B692FEA9B0"));
            stringBuilder.append(StringUtils.urlencode(keyword)).append("/");
            // Example: keyword abc with hotdownload checked on page 1 gives prefix +
            // abc/default-1.html. With no known id it gives prefix + abc/1.html.
            if(checkid == R.id.hotdownload){
                stringBuilder.append("default-");
            }else if(checkid == R.id.createtime){
                stringBuilder.append("time-");
            }else if(checkid == R.id.filesize){
                stringBuilder.append("size-");
            }else if(checkid == R.id.xiangguan){
                stringBuilder.append("rela-");
            }
            stringBuilder.append(pagecount).append(".html");
            url = stringBuilder.toString();
            List<SearchItem> searchItemList = SearchResultUtil.getBTtuz(url);
            // A missing or empty list is reported as null, the same as an exception.
            if(searchItemList!=null&&searchItemList.size()!=0){
                return searchItemList ;
            }


            return null ;

        } catch (Exception e) {
            e.printStackTrace();
            return null ;
        }

    }
}
