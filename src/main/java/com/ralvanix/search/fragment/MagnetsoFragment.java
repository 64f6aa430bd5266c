/*
 * Lists one engine's results page by page, with radio buttons for the sort order and a rating bar
 * for scoring the engine. onCreateView stores the views in inherited fields and records the
 * initially checked button. getsearchlist advances pagecount and builds a URL from the decoded
 * base, the encoded keyword, a sort word and the page, then calls SearchResultUtil.getMagnetSO.
 * Choosing another sort updates checkid and calls the inherited switchsort.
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

public class MagnetsoFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radioGroup;
    /**
     * Chooses the sort word on every fetch; any id other than the four handled adds none, so the
     * page number follows the keyword directly.
     */
    private int checkid;
    public MagnetsoFragment() {}

    /**
     * Arguments go in a Bundle so they survive the framework rebuilding the fragment through its
     * empty constructor.
     */
    public static MagnetsoFragment newInstance(final String keyword, final String engineid) {
        final MagnetsoFragment fragment = new MagnetsoFragment();
        final Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_magnetso, container, false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // Taken from the layout's default so the first request carries a sort before the user
        // picks one.
        checkid = radioGroup.getCheckedRadioButtonId();
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // A set flag for this engineid hides the rating views and leaves the bar without a
        // listener.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(),engineid)) {
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        } else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only touches by the user count; Math.round turns a 2.5 rating into 3 before
                    // submitscore.
                    if (fromUser){
                        submitscore(Math.round(rating));
                    }
                }
            });
        }
        empty = view.findViewById(R.id.empty);
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        resultRecycle = view.findViewById(R.id.swipe_target);
        resultRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultRecycle.setItemAnimator(new DefaultItemAnimator());
        resultRecycle.setHasFixedSize(true);
        return view;
    }


    @Override
    public List<SearchItem> getsearchlist() {
        List<SearchItem>searchlist=null;
        // Incremented first, so each call requests the next page, even when the previous call
        // failed.
        pagecount++;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(AESURL.decode("B57DE9E9B23656E6366F30A3CCA4EC0AA5538D2105EDA6F122F2E8ED3BA28E33"))
                    .append(StringUtils.urlencode(keyword));
            // Example: keyword "abc", pagecount 2 and the createtime button checked give base +
            // "abc/time-2.html".
            if (checkid == R.id.defaultsort) {
                builder.append("/default-");
            } else if (checkid == R.id.createtime) {
                builder.append("/time-");
            }else if (checkid == R.id.filesize) {
                builder.append("/size-");
            }else if (checkid == R.id.xiangguandu) {
                builder.append("/rela-");
            }
            builder.append(pagecount)
                    .append(".html");
            url =builder.toString();
            searchlist= SearchResultUtil.getMagnetSO(url);
            // An empty list is folded into null so callers test only one value.
            if (searchlist == null ||searchlist.size() == 0){
                return null;
            }
        } catch( Exception e){
            e.printStackTrace();
        }
        return searchlist;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkid = checkedId;
        switchsort();

    }

}
