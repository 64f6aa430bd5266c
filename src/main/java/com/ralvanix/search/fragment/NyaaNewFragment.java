/*
 * Searches one engine with a single unsorted, unpaged query and shows the results in a
 * pull-to-load list with a rating bar for the engine. onCreateView stores the views in fields
 * inherited from SearchResultFragment and wires the rating bar unless this engine was already
 * rated. getsearchlist appends the encoded keyword to a decoded base URL and passes it to
 * SearchResultUtil.getNyaa. Unlike the sorted fragments, it has no radio group or page counter.
 */
package com.ralvanix.search.fragment;

import android.content.Context;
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

public class NyaaNewFragment extends SearchResultFragment{
    @Override
    public List<SearchItem> getsearchlist() {
        // The URL never includes pagecount, so each call requests the same address; errors are not
        // caught here and reach the caller.
        List<SearchItem> searchlist = null;
        url = new StringBuilder().append(AESURL.decode("F9CCFF9172537B97236871E743C02CE8DDE8BEB8333DE9DE1C7920FB6FF14E13DAA8D976ED138E1AF385A30DA1AF18D7"))
                .append(StringUtils.urlencode(keyword))
                .toString();
        searchlist =SearchResultUtil.getNyaa(url);
        // Null and empty results are both returned as null.
        if (searchlist == null ||searchlist.size() == 0){
            return null;
        }
        return searchlist;
    }

    /**
     * The class declares no constructor, so Java supplies the public no-argument one the framework
     * uses to recreate it; arguments are restored from this Bundle.
     */
    public static NyaaNewFragment newInstance(String keyword, final String engineid) {
        final NyaaNewFragment fragment = new NyaaNewFragment();
        final Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid",engineid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_nyaa_new, container, false);
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // Once this engineid's stored flag is set, the rating views are hidden and the bar gets no
        // listener.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(),engineid)) {
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        } else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only user changes submit a score; Math.round maps a 2.5 rating to 3.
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

    /**
     * Both overrides only call through to the base class.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    }
