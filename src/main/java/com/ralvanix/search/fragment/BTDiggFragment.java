/*
 * Shows paged search results for one source, with a choice of sort order. onCreateView inflates
 * the layout and reads the initially checked sort button into checkid. It also wires the rating
 * bar and the result list into fields inherited from SearchResultFragment. Each getsearchlist call
 * advances pagecount, builds a page URL from the keyword, page and sort, and hands it to
 * SearchResultUtil.getBTDigg to fetch and parse. Picking another sort button updates checkid and
 * calls switchsort.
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

public class BTDiggFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    /**
     * Id of the checked sort button. It is read only in getsearchlist, so a new value takes effect
     * on the next page request.
     */
    private int checkid;

    /**
     * The keyword and engine id travel as fragment arguments, which the framework keeps when it
     * recreates the fragment.
     */
    public static BTDiggFragment newInstance(String keyword,String engineid){
        final BTDiggFragment fragment=new BTDiggFragment();
        Bundle args=new Bundle();
        args.putString("keyword",keyword);
        args.putString("engineid",engineid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_btdigg, container, false);

        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // With no button checked this is -1, which matches no sort branch and so asks for the
        // default order.
        checkid = radioGroup.getCheckedRadioButtonId();

        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // Once the stored rating flag for this engine id is true, both rating views are hidden and
        // no listener is attached.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(), engineid)) {
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        } else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only a user's touch submits a score, so setting the rating from code sends
                    // nothing. The float is rounded, so 3.5 stars becomes 4.
                    if (fromUser) {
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
        // The counter advances before the URL is built, so it has moved on even when the request
        // fails.
        pagecount++;
        try {
            StringBuilder urlbuilder = new StringBuilder();
            urlbuilder.append(AESURL.decode("8EA4B51F13A57883F882AC0CB8E102B31C76EBAED8DF59325A20EBF3FD4CED6C")).append(StringUtils.urlencode(keyword)).append("-").append(pagecount);
            if (checkid == R.id.defaultsort) {
                // default order takes no suffix
            } else if (checkid == R.id.createtime) {
                urlbuilder.append("-time");
            } else if (checkid == R.id.filesize) {
                urlbuilder.append("-size");
            } else if (checkid == R.id.viewcount) {
                urlbuilder.append("-views");
            }
            // For example, page 2 sorted by file size ends in "-2-size.html" after the encoded
            // keyword.
            url = urlbuilder.append(".html").toString();
            List<SearchItem> list = SearchResultUtil.getBTDigg(url);
            // An empty page is reported as null, the same value a failure gives, so callers see a
            // single "no results" value.
            if (list == null || list.size() == 0) {
                return null;
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkid = checkedId;
        switchsort();
    }
}
