/*
 * Builds the address of one page of search results and hands it to SearchResultUtil.getsokankan,
 * which returns the parsed items. The shared state it fills or reads comes from
 * SearchResultFragment: keyword, engineid, pagecount, url, and the empty view, rating views, swipe
 * layout and list. The checked radio button picks the sort path. Picking another button stores the
 * new choice and calls switchsort.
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

public class SoKanKanFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private int checkid;

    /**
     * Keyword and engine id go into the argument Bundle so the platform can restore them if it
     * re-creates the fragment.
     */
    public static SoKanKanFragment newInstance(String keyword, final String engineId) {
        SoKanKanFragment fragment = new SoKanKanFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept public and empty because the platform re-creates fragments through it.
     */
    public SoKanKanFragment() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sokankan, container, false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // Reads the sort that the layout checks first. If no button is checked this is -1, and no
        // sort segment is added later.
        checkid = radioGroup.getCheckedRadioButtonId();
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // When a rating is already recorded for this engine id, the prompt is hidden. Otherwise
        // only changes the user makes are sent, rounded to a whole star, so 3.5 becomes 4.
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
        // Advanced before the address is built, so each call asks for the next page. It is
        // advanced even when the fetch fails.
        pagecount++;
        try {
            StringBuilder url = new StringBuilder();
            // An empty configured address falls back to the decoded built-in one.
            if (StringUtils.isEmpty(Constant.ADDRESS_SOKANKAN)){
                url.append(AESURL.decode("454E18BB6A8ABE0241A7F2772EB045CAE7E746344FBAE14C3B9229A04AA23E0F"));
            }else {
                url.append(Constant.ADDRESS_SOKANKAN);
            }
            if (checkid == R.id.redu){
                url.append("/search-hot/");
            }else if (checkid == R.id.xiangguan){
                url.append("/search/");
            }else if (checkid == R.id.filesize){
                url.append("/search-size/");
            }else if (checkid == R.id.createtime){
                url.append("/search-create/");
            }
            // Example: sort redu, page 2 gives base + "/search-hot/" + keyword + "/page-2.html".
            // The keyword goes in URL-encoded.
            url.append(StringUtils.urlencode(keyword)).append("/page-").append(pagecount).append(".html");
            this.url = url.toString();
            List<SearchItem> itemList = SearchResultUtil.getsokankan(this.url);
            // Null, not an empty list, stands for both no results and a failed fetch.
            if (itemList != null && itemList.size() != 0) {
                return itemList;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The new sort is stored first; getsearchlist reads checkid each time it builds an
        // address.
        checkid = checkedId;
        switchsort();
    }
}
