/*
 * Shows one engine's search results for a keyword, fetched page by page and sorted by a radio
 * group selection, with a rating bar until the engine has been rated. The factory puts the keyword
 * and engine id into the arguments, and onCreateView wires inherited view fields and notes the
 * checked sort button. getsearchlist advances the inherited page counter and builds the URL from a
 * decoded prefix, the encoded keyword, a sort segment and the page number. It then parses that URL
 * with SearchResultUtil.getBtanb. A sort change saves the new id and calls switchsort.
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

public class BtanbFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup ;

    /**
     * Id of the checked sort button, which chooses both the sort field and its direction in the
     * URL.
     */
    private int checkid ;

    public BtanbFragment() {
    }

    public static BtanbFragment newInstance(String keyword,String engineid) {
        BtanbFragment fragment = new BtanbFragment();
        Bundle args = new Bundle();
        args.putString("keyword",keyword);
        args.putString("engineid",engineid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_btanb,container,false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // Taken from the layout's default checked button, so the first fetch uses that order.
        checkid = radioGroup.getCheckedRadioButtonId();
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // No rating listener is attached once a rating for this engine is on record.
        boolean israte = SharePersistent.getInstance().getrateBoolean(getActivity(),engineid);
        if(israte){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);

        }else{
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Ratings set by code are skipped. A user's 3.5 stars is sent as 4.
                    if(fromUser){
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



        return view ;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkid = checkedId;
        switchsort();

    }

    @Override
    public List<SearchItem> getsearchlist() {


        // The counter moves forward before the URL is built, even if the call then returns null.
        // From 0, the first page is 1.
        pagecount = pagecount +1 ;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(AESURL.decode("9C306758221204F6A04EDE56AE895CB679161B734E29920ECE29B6A1993B8DA1"));
            stringBuilder.append(StringUtils.urlencode(keyword));
            // Only createtime and lasttime sort ascending. Example: keyword abc with filesize
            // checked on page 3 gives prefix + abc-size-desc-3, with no .html suffix, while no
            // known id gives prefix + abc3.
            if(checkid == R.id.createtime){
                stringBuilder.append("-first-asc-");
            }else if(checkid == R.id.redu){
                stringBuilder.append("-hot-desc-");
            }else if(checkid == R.id.lasttime){
                stringBuilder.append("-last-asc-");
            }else if(checkid == R.id.filesize){
                stringBuilder.append("-size-desc-");
            }
            stringBuilder.append(pagecount);
            url = stringBuilder.toString();
            List<SearchItem> searchItemList = SearchResultUtil.getBtanb(url);
            // Null and empty results, as well as any exception, reach the caller as null.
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
