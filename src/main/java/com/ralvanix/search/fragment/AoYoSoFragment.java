/*
 * Searches another engine for a keyword, building each result page URL itself and leaving the
 * fetch and parsing to SearchResultUtil.getAoYoSo. The sort radio group sets checkid, the rating
 * bar is shown only until this engine has been rated, and getsearchlist turns the current keyword,
 * sort and page into a URL each time the base fragment asks for more rows.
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
 * aoyo
 */
public class AoYoSoFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener{
    private RadioGroup radioGroup;
    private int checkid;

    public static AoYoSoFragment newInstance(final String keyword,final String engineid) {
        final AoYoSoFragment fragment = new AoYoSoFragment();
        final Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_aoyoso, container, false);
        radioGroup = rootview.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // The layout's initially checked button is the starting sort; -1 or the default button
        // adds no sort token.
        checkid = radioGroup.getCheckedRadioButtonId();

        empty = rootview.findViewById(R.id.empty);
        rateinfo=rootview.findViewById(R.id.rateinfo);
        ratebar=rootview.findViewById(R.id.rate);
        // A rated engine hides the prompt; otherwise user ratings are rounded, so 2.5 becomes 3,
        // and submitted.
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

        swipeToLoadLayout = rootview.findViewById(R.id.swipeToLoadLayout);
        resultRecycle = rootview.findViewById(R.id.swipe_target);
        resultRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultRecycle.setItemAnimator(new DefaultItemAnimator());
        resultRecycle.setHasFixedSize(true);
        return rootview;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkid = checkedId;
        switchsort();
    }

    @Override
    public List<SearchItem> getsearchlist() {
        // pagecount advances before the URL is built, so each call requests the next page.
        pagecount++;
        List<SearchItem> templist = null;
        try {
            // URL layout is decoded base, encoded keyword, an underscore, an optional sort token,
            // the page, then .html; page 2 by size ends _length_2.html, and page 2 in default
            // order ends _2.html.
            StringBuilder sb=new StringBuilder();
            sb.append( AESURL.decode("0B3C40D52A5E653DB573FF46B0492B4E19B01E862DEE9E8AF7EB2C325CBF34D4"));
            sb.append(StringUtils.urlencode(keyword));
            sb.append("_");
            if (checkid == R.id.createtime) {
                sb.append("ctime_");
            } else if (checkid == R.id.filesize) {
                sb.append("length_");
            } else if (checkid == R.id.hot) {
                sb.append("click_");
            }
            sb.append(pagecount);
            sb.append(".html");
            // The built address is also stored in the inherited url field.
            url=sb.toString();
            templist = SearchResultUtil.getAoYoSo(url);
            // Empty and missing results both return null.
            if (templist == null || templist.size() == 0) {
                return null;
            } else {
                return templist;
            }
        } catch (Exception e) {
            // Any exception, from decoding, encoding or fetching, is printed and yields null.
            e.printStackTrace();
        }
        return null;
    }
}
