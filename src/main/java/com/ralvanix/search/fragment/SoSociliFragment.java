/*
 * Requests one page of results for the keyword from a source whose base address is decoded at run
 * time, and parses it with SearchResultUtil.getSoSoCL. SearchResultFragment supplies the shared
 * state (keyword, engineid, pagecount, url and the views). This class only sets up its layout and
 * turns the checked sort button into the address.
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

public class SoSociliFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private int checkid;
    public SoSociliFragment() {
        // Required empty public constructor
    }
    /**
     * Arguments are kept in a Bundle so they survive fragment re-creation.
     */
    public static SoSociliFragment newInstance(String keyword, final String engineId) {
        SoSociliFragment fragment = new SoSociliFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sosocili, container, false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // If no button is checked this is -1, which matches no sort below and leaves the page
        // number without a sort suffix.
        checkid = radioGroup.getCheckedRadioButtonId();
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // The rating prompt shows only while no rating is recorded for this engine. A user rating
        // of 4.4 is rounded to 4 before submitscore.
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
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkid = checkedId;
        switchsort();
    }

    @Override
    public List<SearchItem> getsearchlist() {
        // Incremented first, so if pagecount is 0 this call asks for page 1.
        pagecount++;
        try {
            StringBuilder url = new StringBuilder();
            // The address is built as base + encoded keyword + "/" + page, then a sort code and
            // ".html".
            url.append(AESURL.decode("DAD9D4924FE60FA437E5354C22626DCAA3C76466A249C5D0A885BF65B1FE73D1")).append(StringUtils.urlencode(keyword)).append("/").append(pagecount);
            // Sort codes are default 0, file size 1, creation time 2 and hot 3. For example, page
            // 2 by file size ends in "/2-1-0.html".
            if (checkid==R.id.defaultsort){
                url.append("-0-0");
            }else if (checkid==R.id.filesize){
                url.append("-1-0");
            }else if (checkid==R.id.createtime){
                url.append("-2-0");
            }else if (checkid == R.id.hot){
                url.append("-3-0");
            }
            url.append(".html");
            this.url = url.toString();
            List<SearchItem> itemList = SearchResultUtil.getSoSoCL(this.url);
            // An empty list becomes null, as does any exception, so callers see a single "nothing"
            // value.
            if (itemList!=null&&itemList.size()!=0){
                return  itemList;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
