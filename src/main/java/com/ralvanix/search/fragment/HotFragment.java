/*
 * Shows paged search results without a sort control, trying three sources in turn for the same
 * page until one returns items. onCreateView binds the empty view, rating widgets and list to
 * fields inherited from SearchResultFragment. getsearchlist advances the page and queries the
 * first address. If that yields nothing it calls getsearchlist2, and then SearchResultUtil.getHot.
 * getsearchlist2 relies on getsearchlist having already advanced pagecount.
 */
package com.ralvanix.search.fragment;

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
import com.ralvanix.search.util.Constant;
import com.ralvanix.search.util.SearchResultUtil;
import com.ralvanix.search.util.SharePersistent;
import com.ralvanix.search.util.StringUtils;

import java.util.List;

public class HotFragment extends SearchResultFragment {

	/**
	 * Keyword and engine id are saved in the arguments Bundle under "keyword" and "engineid",
	 * which persist across recreation.
	 */
	public static HotFragment newInstance(final String keyword, final String engineid){
		HotFragment fragment = new HotFragment();
		Bundle args = new Bundle();
		args.putString("keyword", keyword);
		args.putString("engineid", engineid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_btso, container, false);
		empty = view.findViewById(R.id.empty);
		rateinfo = view.findViewById(R.id.rateinfo);
		ratebar = view.findViewById(R.id.rate);
		// A true stored flag for this engine hides the rating widgets and skips the listener, so
		// no score is sent.
		if(SharePersistent.getInstance().getrateBoolean(getActivity(),
				engineid)){
			rateinfo.setVisibility(View.GONE);
			ratebar.setVisibility(View.GONE);
		}else{
			ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
											boolean fromUser) {
					// Only user changes are submitted, rounded to whole stars, so 2.5 sends 3.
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
		return view;
	}

	@Override
	public List<SearchItem> getsearchlist(){
		// One increment serves all three lookups, so each of them receives the same page number.
		pagecount++;
		StringBuilder stringBuilder = new StringBuilder();
		// Constant.ADDRESS_BTSOW is used when set, and only an empty value falls back to the
		// AES-decoded address.
		if(StringUtils.isEmpty(Constant.ADDRESS_BTSOW)){
			stringBuilder.append(AESURL.decode("C31650A70B4B7B43926843BB7B3CAD7A79C90B666BA46C3FAC1FC985844005E1"));
		}else{
			stringBuilder.append(Constant.ADDRESS_BTSOW);
		}
		// Keyword 'abc' on page 2 makes the address end in 'abc/page/2'. No try block covers this
		// method, so an exception from here or from getBtSow propagates instead of moving to the
		// next source.
		url = stringBuilder.append(StringUtils.urlencode(keyword)).append("/page/").append(pagecount).toString();
		List<SearchItem> searchlist = SearchResultUtil.getBtSow(url);
		if (searchlist != null && searchlist.size() != 0) {
			return searchlist;
		} else {
			// An empty first result falls through to the second address, and only when that is
			// also empty does the third lookup run.
			List<SearchItem> searchlist2 = getsearchlist2();
			if(searchlist2!=null && searchlist2.size() != 0){
				return searchlist2;
			}else{
				// getHot receives the raw keyword and page rather than a URL, so url keeps the
				// address that getsearchlist2 set.
				List<SearchItem> list = SearchResultUtil.getHot(keyword,pagecount);
				if(list!= null && list.size() >0){
					return list;
				}
			}
		}
		return null;
	}


	/**
	 * Does not touch pagecount, overwrites url, and returns null on an empty list or any
	 * exception, which lets getsearchlist move on to getHot.
	 */
	public List<SearchItem> getsearchlist2(){
		try {
			StringBuilder stringBuilder = new StringBuilder();
			// Constant.ADDRESS_CLM takes precedence, and only an empty value uses the AES-decoded
			// address.
			if(StringUtils.isEmpty(Constant.ADDRESS_CLM)){
				stringBuilder.append(AESURL.decode("C8969D9C663087B2CEE1DDDB71AF131A48D3BDF51C03A1930B1178B66D1BE6C6"));
			}else{
				stringBuilder.append(Constant.ADDRESS_CLM);
			}
			//-吻戏-0-2-1.html
			url = stringBuilder.append("-").append(StringUtils.urlencode(keyword))
					.append("-0").append("-2").append("-").append(pagecount).append(".html").toString();
			// For keyword 'abc' on page 2 the address ends in '-abc-0-2-2.html', with the fixed
			// '-0-2' between keyword and page.
			List<SearchItem> searchlist = SearchResultUtil.getclm(url);
			if (searchlist != null && searchlist.size() != 0) {
				return searchlist;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
