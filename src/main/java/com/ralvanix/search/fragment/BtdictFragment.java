/*
 * Shows one engine's search results for a keyword, page by page, ordered by a radio group choice,
 * with a rating bar shown until the engine is rated. Unlike the URL-based fragments, each page
 * request here is a request object serialized to JSON with Gson. That JSON is passed to
 * SearchResultUtil.getbtdict. newInstance stores the keyword and engine id as arguments, and
 * onCreateView binds inherited view fields and reads the checked sort button. A sort change saves
 * the id and calls the inherited switchsort.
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
import com.ralvanix.search.po.BtdictRequestPO;
import com.ralvanix.search.po.SearchItem;
import com.ralvanix.search.util.SearchResultUtil;
import com.ralvanix.search.util.SharePersistent;
import com.google.gson.Gson;

import java.util.List;

public class BtdictFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {


    public BtdictFragment() {
    }
    private RadioGroup radioGroup ;

    /**
     * Id of the checked sort button, mapped to a sort field when each request is built.
     */
    private int checkid ;

    /**
     * One Gson instance per fragment, reused to serialize every page request.
     */
    Gson gson = new Gson() ;




    public static BtdictFragment newInstance(String keyword,String engineid) {
        BtdictFragment fragment = new BtdictFragment();
        Bundle args = new Bundle();
        args.putString("keyword",keyword);
        args.putString("engineid",engineid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_btdict,container,false);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // Uses the layout's preselected button, so the first request already has a sort field.
        checkid = radioGroup.getCheckedRadioButtonId();
        empty = view.findViewById(R.id.empty);
        rateinfo = view.findViewById(R.id.rateinfo);
        ratebar = view.findViewById(R.id.rate);
        // Once this engine is rated, the rating views are hidden and no listener is set.
        boolean israte = SharePersistent.getInstance().getrateBoolean(getActivity(),engineid);
        if(israte){
            rateinfo.setVisibility(View.GONE);
            ratebar.setVisibility(View.GONE);

        }else{
            ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only a user's change is submitted, rounded, so 4.5 stars becomes 5.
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



        // The counter advances before the request and is not reset when null is returned. From 0,
        // the first page is 1.
        pagecount = pagecount +1 ;
        try {

            BtdictRequestPO btdictRequestPO = new BtdictRequestPO();
            // The keyword goes in as typed, with no URL encoding, because it travels inside the
            // JSON body.
            btdictRequestPO.setFileName(keyword);
            // When no known button is checked, no sort field is set on the request.
            if(checkid == R.id.createtime){
                btdictRequestPO.setSortBy("createDate");
            }else if(checkid == R.id.filesize){
                btdictRequestPO.setSortBy("fileSize");
            }else if(checkid == R.id.hot){
                btdictRequestPO.setSortBy("_score");
            }

            // Direction is always descending and each page asks for 10 items. Example: keyword abc
            // with filesize checked on page 2 serializes file name abc, sort fileSize, order desc,
            // limit 10 and page 2.
            btdictRequestPO.setOrder("desc");
            btdictRequestPO.setLimit(10);
            btdictRequestPO.setPage(pagecount);

            List<SearchItem> searchItemList = SearchResultUtil.getbtdict(gson.toJson(btdictRequestPO));
            // A null or empty list and any exception all come back as null.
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
