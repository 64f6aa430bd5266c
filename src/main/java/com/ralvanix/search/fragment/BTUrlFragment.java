/*
 * Shows one engine's paged search results for a keyword, with a radio group that picks the sort
 * order and a rating bar for scoring the engine. newInstance puts the keyword and engine id into
 * the arguments, and onCreateView binds the layout's views into inherited fields. Each
 * getsearchlist call advances the inherited page counter and builds a page URL from a decoded
 * prefix, the encoded keyword, a sort segment and the page number. It then parses that URL through
 * SearchResultUtil.getBTUrl. Checking another sort button stores its id and calls the inherited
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

public class BTUrlFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup ;

    /**
     * Id of the checked sort button. It is -1 when no button is checked, and then getsearchlist
     * adds no sort segment.
     */
    private int checkid ;




    public BTUrlFragment() {
    }

    public static BTUrlFragment newInstance(String keyword,String engineid) {
        BTUrlFragment fragment = new BTUrlFragment();
        Bundle args = new Bundle();
        args.putString("keyword",keyword);
        args.putString("engineid",engineid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_bturl,container,false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // Seeds the sort from the button the layout marks as checked, so the first page request
        // already uses it.
        checkid = radioGroup.getCheckedRadioButtonId();
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // Once this engine is recorded as rated, the prompt and bar are hidden and no rating
        // listener is attached.
        boolean israte = SharePersistent.getInstance().getrateBoolean(getActivity(),engineid);
        if(israte){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);

        }else{
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only user gestures reach submitscore, and the stars are rounded, so 3.5
                    // becomes 4.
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

        // The counter advances before the request and stays advanced even when null is returned.
        // Starting from 0, the first URL ends in 1.html.
        pagecount = pagecount +1 ;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(AESURL.decode("56542710A255D1B0D3F0812D87FE213CB15D02C21B08FCB81EF97B0FCCCBD322"));
            stringBuilder.append(StringUtils.urlencode(keyword)).append("_");
            // Example: keyword abc with hot checked on page 2 gives prefix + abc_hits_2.html. With
            // no matching button it gives prefix + abc_2.html.
            if(checkid == R.id.createtime){
                stringBuilder.append("ctime_");
            }else if(checkid == R.id.filesize){
                stringBuilder.append("size_");
            }else if(checkid == R.id.hot){
                stringBuilder.append("hits_");
            }

            stringBuilder.append(pagecount).append(".html");
            url = stringBuilder.toString();
            List<SearchItem> searchItemList = SearchResultUtil.getBTUrl(url);
            // A null list, an empty list and any exception all reach the caller as null.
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
