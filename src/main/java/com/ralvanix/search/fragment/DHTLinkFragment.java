/*
 * Shows one engine's search results with a sort choice and an optional star rating. onCreateView
 * binds the inherited views and records the checked sort id. getsearchlist builds each page
 * address from the decoded base, the encoded keyword, a sort segment and the page counter, and
 * passes it to SearchResultUtil.getDHTLink. A sort change stores the id and calls the inherited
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
 * DHTLink搜索结果
 */
public class DHTLinkFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radioGroup;
    /**
     * Sort id read on each getsearchlist call; it is -1 if the group starts with nothing checked.
     */
    private int checkid;

    public static DHTLinkFragment newInstance(String keyword, String engineid) {
        DHTLinkFragment fragment = new DHTLinkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        bundle.putString("engineid", engineid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dhtlink, container, false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        checkid = radioGroup.getCheckedRadioButtonId();
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // A stored true flag for this engine hides the rating row and skips the listener.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(), engineid)) {
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        } else {
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (fromUser) {
                        // Sent as a whole-star score, e.g. 2.5 becomes 3.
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
        // Raised first and never lowered, so the next call does not repeat a failed page.
        pagecount++;
        List<SearchItem> list = null;
        try {
            StringBuilder sb =new StringBuilder();
            sb.append(AESURL.decode("FFEA19DD6899A2E8DAEDF1E546A4E72BF56BFB41E6A2BAC22DBE4827D9BD5508EDF70A422A825D834DA7EB35CADD6831"));
            // The "-" after the keyword is always appended, so sort segments that start with "-"
            // produce a double dash.
            sb.append(StringUtils.urlencode(keyword)).append("-");
            // Relevance adds nothing: keyword "abc" on page 2 gives base + "abc-2.html", while
            // time sort gives base + "abc--time-2.html".
            if (checkid == R.id.xiangguan) {
                ;
            } else if (checkid == R.id.createtime) {
                sb.append(new StringBuilder().append("-time-"));
            } else if (checkid == R.id.filesize) {
                sb.append("-length-");
            } else if (checkid == R.id.hot) {
                sb.append("-requests-");
            }
            sb.append(pagecount).append(".html");
            url = sb.toString();
            list = SearchResultUtil.getDHTLink(url);
            // Both an empty list and an exception return null.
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
        // Only the stored id changes here; the next getsearchlist call builds its address with it.
        checkid = checkedId;
        switchsort();
    }
}
