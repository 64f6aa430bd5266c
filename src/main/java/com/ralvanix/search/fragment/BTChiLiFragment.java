/*
 * Fetches search results for one engine one page at a time. The address starts from a configurable
 * base: Constant.ADDRESS_BTCHILI when it is set, otherwise a decoded built-in one. newInstance
 * stores keyword and engineid as arguments. onCreateView binds the inherited views and reads the
 * starting sort button. getsearchlist advances pagecount and joins the base, a sort segment, the
 * URL-encoded keyword and "/page-N.html" into url. It then returns the items from
 * SearchResultUtil.getbtchili. Changing the sort records the new id and calls switchsort.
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
 * Use the {@link BTChiLiFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BTChiLiFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    /**
     * Holds the id of the checked sort button, or -1 when none is checked, in which case no sort
     * segment is added.
     */
    private int checkid;
    public BTChiLiFragment() {
        // Required empty public constructor
    }
    /**
     * Keyword and engine id travel in the argument Bundle, which Android restores on recreation
     * through the empty constructor.
     */
    public static BTChiLiFragment newInstance(String keyword,String engineid) {
        BTChiLiFragment fragment = new BTChiLiFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("engineid", engineid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_btchili, container, false);
        radioGroup = v.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        checkid=radioGroup.getCheckedRadioButtonId();
        empty=v.findViewById(R.id.empty);
        rateinfo=v.findViewById(R.id.rateinfo);
        ratebar=v.findViewById(R.id.rate);
        // If the stored flag for this engineid is true, the rating views are hidden. Otherwise a
        // rating set by the user is rounded (3.6 gives 4) and sent to submitscore.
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
        // Lets RecyclerView skip relaying itself out when only its items change.
        resultRecycle.setHasFixedSize(true);
        return v;
    }
    @Override
    public List<SearchItem> getsearchlist() {
        // Advanced before the address is built, so each call fetches the next page.
        pagecount++;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // The configured address wins whenever StringUtils.isEmpty reports it non-empty. The
            // decoded default is used only as a fallback.
            if(StringUtils.isEmpty(Constant.ADDRESS_BTCHILI))
                stringBuilder.append(AESURL.decode("454E18BB6A8ABE0241A7F2772EB045CA38245E62A8CCBACCB58E54706694EAE7AC87297A90B17FBECDF63F9209037EA9"));
            else
                stringBuilder.append(Constant.ADDRESS_BTCHILI);
            // The sort segment comes before the keyword. xiangguan adds only "/", and the other
            // choices add a suffix and then "/". An unmatched id adds nothing, so the keyword
            // would follow the base directly.
            if(checkid==R.id.xiangguan){
                stringBuilder.append("/");
            }else if(checkid==R.id.zuiremen){
                stringBuilder.append("-hot/");
            }else if(checkid==R.id.createtime){
                stringBuilder.append("-create/");
            }
            else if(checkid==R.id.shoulushijian){
                stringBuilder.append("-update/");
            }
            // Example: zuiremen on page 2 gives the base, then "-hot/", the encoded keyword and
            // "/page-2.html".
            url = stringBuilder.append(StringUtils.urlencode(keyword)).append("/page").append("-").append(pagecount).append(".html").toString();
            List<SearchItem> sl = SearchResultUtil.getbtchili(url);
            // null stands for an empty page as well as for the exception caught below.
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
        // Saved before switchsort so that addresses built afterwards use the new sort.
        checkid=checkedId;
        switchsort();
    }
}
