/*
 * Shows one search engine's results for a keyword, page by page, sorted by the choice in a radio
 * group. It also lets the user rate the engine until a rating is on record. The factory stores the
 * keyword and engine id in the arguments, and onCreateView wires the layout into inherited view
 * fields and reads the initially checked sort button. getsearchlist bumps the inherited page
 * counter, assembles the page URL and parses it through SearchResultUtil.getBTMye. A sort change
 * records the new button id and calls the inherited switchsort.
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

public class BTmyeFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radioGroup ;

    /**
     * Id of the checked sort button. If it matches none of the four known ids, no sort segment
     * goes into the URL.
     */
    private int checkid ;

    public BTmyeFragment() {
    }

    public static BTmyeFragment newInstance(String keyword,String engineid) {
        BTmyeFragment fragment = new BTmyeFragment();
        Bundle args = new Bundle();
        args.putString("keyword",keyword);
        args.putString("engineid",engineid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_btmye,container,false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // Taken from the layout's default selection, so the first page is fetched with that order.
        checkid = radioGroup.getCheckedRadioButtonId();
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // An engine that already has a stored rating gets no rating bar and no listener.
        boolean israte = SharePersistent.getInstance().getrateBoolean(getActivity(),engineid);
        if(israte){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);

        }else{
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Programmatic rating changes are ignored. A user's 4.5 stars is sent as 5.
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


        // The counter is incremented first, so the URL always carries the new value, even when
        // this call later returns null.
        pagecount = pagecount +1 ;

        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(AESURL.decode("8C9D14C1460E2CA189B2AAC3A0AEF0F37D3034D9469E6B6A9FC6873FF3875383"));
            stringBuilder.append(StringUtils.urlencode(keyword)).append("/");
            // Example: keyword abc with xiangguan checked on page 3 yields prefix +
            // abc/rela-3.html. With no known id it yields prefix + abc/3.html.
            if(checkid==R.id.hot){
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
            List<SearchItem> searchItemList = SearchResultUtil.getBTMye(url);
            // An empty page, a null result and a thrown exception all collapse to a null return.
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
