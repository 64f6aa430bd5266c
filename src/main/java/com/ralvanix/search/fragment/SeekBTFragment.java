/*
 * A search-results page for one engine. newInstance stores keyword and engineid as arguments, and
 * onCreateView inflates the layout and fills the inherited view fields. getsearchlist fetches one
 * page per call by building a URL and parsing it with SearchResultUtil.getBT87CC. The rating row
 * is hidden once this engineid has been rated; otherwise a user's rating is rounded and submitted.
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
import com.ralvanix.search.util.SearchResultUtil;
import com.ralvanix.search.util.SharePersistent;
import com.ralvanix.search.util.StringUtils;

import java.util.List;

public class SeekBTFragment extends SearchResultFragment {


    public SeekBTFragment() {
        // Required empty public constructor
    }


    public static SeekBTFragment newInstance(String keyword, String engineid) {
        SeekBTFragment fragment = new SeekBTFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid",engineid);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_seekbt,container,false);
        empty = v.findViewById(R.id.empty);
        rateinfo = v.findViewById(R.id.rateinfo);
        ratebar = v.findViewById(R.id.rate);
        // A stored rating flag for this engineid hides the row for good, so no listener is
        // attached in that case.
        if(SharePersistent.getInstance().getrateBoolean(getActivity(),engineid)){
            rateinfo.setVisibility(View.GONE);
           ratebar.setVisibility(View.GONE);
        }else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (fromUser) {//用户打分
                        // Math.round turns the float rating into an int, e.g. 3.5 becomes 4;
                        // ratings set in code are skipped through fromUser.
                        submitscore(Math.round(rating));
                    }
                }
            });
        }
        swipeToLoadLayout = v.findViewById(R.id.swipeToLoadLayout);
        resultRecycle = v.findViewById(R.id.swipe_target);
        resultRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultRecycle.setItemAnimator(new DefaultItemAnimator());
        // The list's size does not depend on its contents, so item changes need not re-measure it.
        resultRecycle.setHasFixedSize(true);
        return v;
    }


    @Override
    public List<SearchItem> getsearchlist() {
        // Bumped before the request, so each call asks for the next page and a failed page is not
        // retried: pagecount 2 becomes 3 and page 3 is requested, and if that throws the next call
        // asks for page 4.
        pagecount++;
        try{
            // The base address comes from AESURL.decode of a constant; only the keyword is
            // URL-encoded, and the page number follows as "&page=".
            url = AESURL.decode("EB29B10560241ACD5861B0224927BC46430884BB6DCA70F1157A1DC033A54E4DE99E106B45118DB0A56165B1D6FB6ECA") + StringUtils.urlencode(keyword) +"&page="+pagecount;
            List<SearchItem> result = SearchResultUtil.getBT87CC(url);
            if(result!=null&&result.size()!=0){
                return result;
            }
            // An empty page, a null page and any exception all come back as null, so the caller
            // cannot tell them apart.
            return null;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
