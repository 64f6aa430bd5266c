/*
 * Lists one search engine's results for a keyword, one page per call, in the order chosen from a
 * radio group, with a rating bar shown until the engine is rated. newInstance stores the keyword
 * and engine id as arguments, and onCreateView binds the layout into inherited view fields and
 * records the initially checked sort button. getsearchlist increments the inherited page counter,
 * builds the page URL, and parses it through SearchResultUtil.getCiLiBa. Selecting another sort
 * button stores its id and calls the inherited switchsort.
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

public class BtRabbitFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

    public BtRabbitFragment() {
    }

    private RadioGroup radioGroup ;

    /**
     * Id of the checked sort button. It decides which sort segment, if any, follows the keyword in
     * the URL.
     */
    private int checkid ;


    public static BtRabbitFragment newInstance(String keyword,String engineid) {
        BtRabbitFragment fragment = new BtRabbitFragment();
        Bundle args = new Bundle();
        args.putString("keyword",keyword);
        args.putString("engineid",engineid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_bt_rabbit,container,false);

        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // Starts from the layout's checked button, so the first page already follows that sort
        // order.
        checkid = radioGroup.getCheckedRadioButtonId();
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // When a rating for this engine is stored, both rating views are hidden and no listener is
        // set.
        boolean israte = SharePersistent.getInstance().getrateBoolean(getActivity(),engineid);
        if(israte){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);

        }else{
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only changes made by the user are submitted, rounded, so 1.5 stars sends 2.
                    if(fromUser){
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



        return view ;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkid = checkedId;
        switchsort();

    }

    @Override
    public List<SearchItem> getsearchlist() {

        // Incremented before the request and kept even when null comes back. From 0, the first
        // page number is 1.
        pagecount = pagecount +1 ;

        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(AESURL.decode("6BEA145A82EC2597BCA4E9CEC52785FD8397FF84B70F9F80C88E10F1553C0378AC87297A90B17FBECDF63F9209037EA9"));
            stringBuilder.append(StringUtils.urlencode(keyword));
            // Here each sort segment carries its own slash. Keyword abc with createtime checked on
            // page 2 gives prefix + abc/time-2.html, but with no known id the number follows the
            // keyword directly, as in abc2.html.
            if(checkid == R.id.defaultsort) {
                stringBuilder.append("/default-");
            }else if(checkid == R.id.createtime){
                stringBuilder.append("/time-");
            }else if(checkid == R.id.filesize){
                stringBuilder.append("/size-");
            }else if(checkid == R.id.xiangguandu){
                stringBuilder.append("/rela-");
            }
            stringBuilder.append(pagecount).append(".html");
            url = stringBuilder.toString();
            List<SearchItem> searchItemList = SearchResultUtil.getCiLiBa(url);
            // A null result, an empty result and any exception all return null.
            if(searchItemList!=null&&searchItemList.size()!=0){
                return searchItemList ;
            }


            return null ;

        } catch (Exception e) {
            e.printStackTrace();
            return null ;
        }

    }
}
