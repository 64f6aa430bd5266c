/*
 * Shows one engine's search results in a pull-to-load list. A radio group picks the sort order,
 * and an optional star rating lets the user score the engine. onCreateView binds the inherited
 * views and records the checked sort id. getsearchlist builds a page address from a base address,
 * the encoded keyword, a sort code and the page counter, then hands it to
 * SearchResultUtil.getcilihai. A sort change stores the new id and calls the inherited switchsort.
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

/**
 * 磁力海搜索结果
 */
public class CiLiHaiFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radioGroup;
    /**
     * Checked sort button id. getsearchlist reads it on every call; it is set at view creation and
     * on each change.
     */
    private int checkid;

    public static CiLiHaiFragment newInstance(String keyword, String engineid) {
        CiLiHaiFragment fragment = new CiLiHaiFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        bundle.putString("engineid", engineid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clhai, container, false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // Seeds the sort from the layout's default. RadioGroup gives -1 when nothing is checked,
        // and -1 matches none of the sort branches in getsearchlist.
        checkid = radioGroup.getCheckedRadioButtonId();
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // When the stored flag for this engine is true, the rating row is hidden and no listener
        // is attached, so no score can be sent.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(), engineid)) {
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        } else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (fromUser) {
                        // Stars are rounded to a whole score, e.g. 3.5 becomes 4 and 2.4 becomes
                        // 2.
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
        // The counter is raised before the address is built and is not lowered on failure or an
        // empty result, so the next call asks for the following page.
        pagecount++;
        List<SearchItem> list = null;
        try {
            StringBuilder sb=new StringBuilder();
            // A non-empty configured address takes the place of the built-in one.
            if (StringUtils.isEmpty(Constant.ADDRESS_CILIHAI)){
                sb.append(AESURL.decode("F83AC5EAD60BA9F4F1F77777AFB993608D75A82BB1781A05A71B2C88BC2026A1"));
            }else {
                sb.append(Constant.ADDRESS_CILIHAI);
            }
            sb.append(StringUtils.urlencode(keyword));
            // Example: keyword "abc", size sort and page 2 give base + "abc-0-1-2.html". An id
            // matching no branch appends nothing, giving base + "abc2.html".
            if (checkid == R.id.filesize) {
                sb.append("-0-1-");
            } else if (checkid == R.id.createtime) {
                sb.append("-0-2-");
            } else if (checkid == R.id.redu) {
                sb.append("-0-3-");
            } else if (checkid == R.id.lastview) {
                sb.append("-0-4-");
            }
            sb.append(pagecount);
            sb.append(".html");
            url = sb.toString();
            list = SearchResultUtil.getcilihai(url);
            // An empty list and any exception both end in null, so the caller cannot tell "no
            // results" from a failed request.
            if (list != null && list.size() != 0) {
                return list;
            }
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
