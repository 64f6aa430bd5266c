/*
 * Fetches search results for one engine one page at a time, from an address made of a decoded
 * base, the URL-encoded keyword, an optional sort segment and the page number plus ".html".
 * newInstance stores keyword and engineid as arguments. onCreateView binds the inherited views and
 * reads which sort button starts checked. getsearchlist increments pagecount, writes url and
 * returns the items parsed by SearchResultUtil.getBtdao. A sort change sets checkid and then calls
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

/**
 * Use the {@link BTDaoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BTDaoFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    /**
     * Holds the id of the checked sort button, or -1 when none is checked.
     */
    private int checkid;
    public BTDaoFragment() {
        // Required empty public constructor
    }

    /**
     * Keyword and engine id are kept in the argument Bundle, which Android restores when it
     * recreates the fragment.
     */
    public static BTDaoFragment newInstance(String keyword,String engineid) {
        BTDaoFragment fragment = new BTDaoFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_btdao, container, false);
        radioGroup = v.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        checkid=radioGroup.getCheckedRadioButtonId();
        empty=v.findViewById(R.id.empty);
        rateinfo=v.findViewById(R.id.rateinfo);
        ratebar=v.findViewById(R.id.rate);
        // If the stored flag for this engineid is true, the rating views are hidden. Otherwise a
        // user's rating is rounded (4.5 gives 5) and sent through submitscore.
        if(SharePersistent.getInstance().getrateBoolean(getActivity(),engineid)){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);

        }else{
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (fromUser)
                        submitscore(Math.round(rating));
                }
            });
        }

        swipeToLoadLayout=v.findViewById(R.id.swipeToLoadLayout);
        resultRecycle=v.findViewById(R.id.swipe_target);
        resultRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultRecycle.setItemAnimator(new DefaultItemAnimator());
        // Lets RecyclerView skip relaying itself out when only the items change.
        resultRecycle.setHasFixedSize(true);
        return v;
    }
    @Override
    public List<SearchItem> getsearchlist() {
        // Advanced before the address is built, so each call requests the following page.
        pagecount++;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(AESURL.decode("10DD24BC90922D82EC618BD206F14390FDB24386DD3D31A5BACEB26B21A0F5C7")).append(StringUtils.urlencode(keyword));
            // Only three choices add a segment. For example, filesize on page 4 ends with the
            // encoded keyword and then "-s3d-4.html", while any other id ends with the keyword and
            // then "4.html".
            if(checkid==R.id.createtime){
                stringBuilder.append("-s1d-");
            }else if(checkid==R.id.redu){
                stringBuilder.append("-s2d-");
            }else if(checkid==R.id.filesize){
                stringBuilder.append("-s3d-");
            }
            url = stringBuilder.append(pagecount).append(".html").toString();
            List<SearchItem> sl = SearchResultUtil.getBtdao(url);
            // An empty list is reported as null, just like the failure caught below.
            if (sl != null && sl.size() != 0)
                return sl;
            else
                return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Set before switchsort so that addresses built afterwards use the new sort.
        checkid=checkedId;
        switchsort();
    }
}
