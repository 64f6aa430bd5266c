/*
 * Fetches search results for one engine one page at a time. The address is a decoded base, the
 * URL-encoded keyword, a sort path segment and the page number. newInstance puts keyword and
 * engineid into the arguments. onCreateView binds the inherited list, empty-state and rating views
 * and records the sort button checked at start. getsearchlist advances pagecount, builds the
 * address into url and gets the parsed items from SearchResultUtil.getBTCat. onCheckedChanged
 * records a new sort and then calls switchsort.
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
 * Use the {@link BTCatFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BTCatFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radioGroup;
    /**
     * Holds the id of the checked sort button. It is -1 when none is checked, and then the sort
     * segment is left out.
     */
    private int checkid;
    public BTCatFragment() {
        // Required empty public constructor
    }
    /**
     * Keyword and engine id go into the argument Bundle, so they survive when Android recreates
     * the fragment with its empty constructor.
     */
    public static BTCatFragment newInstance(String keyword, String engineid) {
        BTCatFragment fragment = new BTCatFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_btcat, container, false);
        radioGroup = v.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        checkid=radioGroup.getCheckedRadioButtonId();
        empty=v.findViewById(R.id.empty);
        rateinfo=v.findViewById(R.id.rateinfo);
        ratebar=v.findViewById(R.id.rate);
        // If the stored flag for this engineid is true, the rating views are hidden. Otherwise a
        // rating changed by the user is rounded (4.4 gives 4) and passed to submitscore, and
        // ratings set from code are ignored.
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
        // Lets RecyclerView skip measuring itself again when only the items change.
        resultRecycle.setHasFixedSize(true);
        return v;
    }
    @Override
    public List<SearchItem> getsearchlist() {
        // Advanced before the address is built, so successive calls fetch successive pages.
        pagecount++;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // The keyword is appended URL-encoded.
            stringBuilder.append(AESURL.decode("0F4A4507D627B9B1440BA33E45009F44D65B1801F36FA5609AE0C90585F052FC")).append(StringUtils.urlencode(keyword));
            // Example: sorting by filesize on page 3 gives the base, the encoded keyword and then
            // "/size-3.html". If no branch matches, the page number follows the keyword directly,
            // as in "...keyword3.html".
            if(checkid==R.id.xiangguandu){
                stringBuilder.append("/default-");
            }else if(checkid==R.id.filesize){
                stringBuilder.append("/size-");
            }
            else if(checkid==R.id.createtime){
                stringBuilder.append("/time-");
            }
            else if(checkid==R.id.redu){
                stringBuilder.append("/rela-");
            }
            url = stringBuilder.append(pagecount).append(".html").toString();
            List<SearchItem> sl = SearchResultUtil.getBTCat(url);
            // null covers both an empty page and the failure caught below.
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
        // Stored before switchsort so that addresses built afterwards carry the new sort.
        checkid=checkedId;
        switchsort();
    }

}
