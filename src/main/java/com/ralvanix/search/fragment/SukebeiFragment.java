/*
 * Fetches a page of results for the keyword by building a query-string address and parsing it with
 * SearchResultUtil.getNyaa. The address is made from a decoded base, the encoded keyword, and sort
 * and page parameters. The class uses the fragment_nyaa layout and the inherited
 * SearchResultFragment state (keyword, engineid, pagecount, url, views). The sort radio group sets
 * the s parameter, and a change stores the new choice and calls switchsort.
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

public class SukebeiFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {


    private RadioGroup radioGroup;
    private int checkid;
    public SukebeiFragment() {
        // Required empty public constructor
    }
    public static SukebeiFragment newInstance(String keyword, final String engineId) {
        SukebeiFragment fragment = new SukebeiFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_nyaa, container, false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // The starting sort is the button the layout checks.
        checkid = radioGroup.getCheckedRadioButtonId();
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // If SharePersistent reports a stored rating for this engine, the prompt is hidden.
        // Otherwise user ratings are rounded, 2.6 to 3, and submitted.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(),engineid)){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        }else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (fromUser){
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
        // Advanced before the address is built, so each call fetches the following page whether or
        // not this one succeeds.
        pagecount++;
        try {
            StringBuilder url = new StringBuilder();
            // The keyword is URL-encoded so spaces and symbols stay inside its parameter. The
            // trailing "&" starts the sort parameters.
            url.append(AESURL.decode("F9CCFF9172537B97236871E743C02CE8067E1A1E5BA92BF8C12B43A71D0271358EA173CFDE24714341802FB6DA3FA04E")).append(StringUtils.urlencode(keyword)).append("&");
            // Every sort is descending. Creation time sorts by s=id, and the others by size or
            // downloads. For example, file size on page 3 ends in "&s=size&o=desc&p=3".
            if (checkid==R.id.createtime){
                url.append("s=id&o=desc&p=");
            }else if (checkid == R.id.filesize){
                url.append("s=size&o=desc&p=");
            }else if (checkid == R.id.hot){
                url.append("s=downloads&o=desc&p=");
            }

            // The page number completes the p= parameter that the sort branch added.
            url.append(pagecount);
            this.url = url.toString();
            List<SearchItem> itemList = SearchResultUtil.getNyaa(this.url);
            // Empty results and any exception both come back as null.
            if (itemList!=null&&itemList.size()!=0){
                return  itemList;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // getsearchlist reads checkid every time it builds an address, so the new sort applies
        // from the next load on.
        checkid = checkedId;
        switchsort();
    }
}
