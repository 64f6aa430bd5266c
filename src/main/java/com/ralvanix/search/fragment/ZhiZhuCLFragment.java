/*
 * Shows one engine's search results with a sort choice and an optional rating bar, leaving loading
 * and display to the inherited SearchResultFragment logic. onCreateView wires the radio group,
 * rating bar and result list into fields the base class reads. A sort change stores the checked
 * button id in checkid and calls switchsort. getsearchlist turns keyword, checkid and pagecount
 * into a request URL, keeps it in url and passes it to SearchResultUtil.getCiliZZ, which fetches
 * and parses it.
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

public class ZhiZhuCLFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private int checkid;

    /**
     * Keyword and engine id travel in the argument Bundle under "keyword" and "engineid", so they
     * are still there when the system recreates the fragment.
     */
    public static ZhiZhuCLFragment newInstance(final String keyword, final String engineid) {
        ZhiZhuCLFragment fragment = new ZhiZhuCLFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zhi_zhu_cl, container, false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // Registering the listener does not fire it for the button already checked in the layout,
        // so the starting sort is read here; if none is checked this is -1 and no sort text is
        // added to the URL.
        checkid = radioGroup.getCheckedRadioButtonId();
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // Once the stored flag for this engineid is set, both rating views are hidden and no
        // listener is attached, so no score can be sent again.
        if (SharePersistent.getInstance().getrateBoolean(getActivity(), engineid)){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);
        }else{
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only a user's touch submits a score, not a rating set from code; the stars
                    // are rounded half up, so 3.5 sends 4.
                    if (fromUser)
                        submitscore(Math.round(rating));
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
    public List<SearchItem> getsearchlist(){

        // Raised before the URL is built, so each call asks for the next page; it stays raised
        // even when the request then fails.
        pagecount++;

        try {

            StringBuilder sb = new StringBuilder();
            sb.append(AESURL.decode("7CA4913997970CCA7F1EDC83A32FE1EC5D5376743E7D325D04EB30337EE0621F"));
            sb.append(StringUtils.urlencode(keyword));
            // The sort text sits between keyword and page number: keyword "abc", size order, page
            // 2 gives base + "abc-size-desc-2"; an id matching none of the three gives base +
            // "abc2".
            if (checkid == R.id.filesize) {
                sb.append("-size-desc-");
            } else if (checkid == R.id.createtime) {
                sb.append("-first-asc-");
            } else if (checkid == R.id.redu) {
                sb.append("-hot-desc-");
            }

            url = sb.append(pagecount).toString();
            List<SearchItem> result = SearchResultUtil.getCiliZZ(url);
            // An empty parse and a failed request both come back as null.
            if (result ==null||result.size()==0){
                return null;
            }
            return result;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
