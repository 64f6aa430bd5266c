/*
 * Lists paged search results for one source, with the sort chosen in a radio group and an optional
 * rating bar for the engine. onCreateView wires widgets into fields inherited from
 * SearchResultFragment and stores the checked sort id. getsearchlist bumps the page counter and
 * builds a '.html' address in which the sort appears as a dash code after the page number, then
 * parses it with SearchResultUtil.getH31BTS. onCheckedChanged records the new id and then calls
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

public class H31BTsFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Keyword and engine id are placed in the arguments Bundle under "keyword" and "engineid",
	 * which Android restores on recreation.
	 */
	public static H31BTsFragment newInstance(final String keyword, final String engineid) {
		H31BTsFragment fragment = new H31BTsFragment();
		Bundle args = new Bundle();
		args.putString("keyword", keyword);
		args.putString("engineid", engineid);
		fragment.setArguments(args);
		return fragment;
	}

	private RadioGroup radioGroup;
	private int checkid;
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_h31bts, container, false);
		radioGroup = view.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		// Reads the button checked in the layout. A value of -1 (none) means no sort code is
		// added.
		checkid = radioGroup.getCheckedRadioButtonId();
		empty = view.findViewById(R.id.empty);
		rateinfo = view.findViewById(R.id.rateinfo);
		ratebar = view.findViewById(R.id.rate);
		// When the stored flag for this engine is true, the rating bar and its text are hidden and
		// no listener is set.
		if(SharePersistent.getInstance().getrateBoolean(getActivity(), engineid)){
			rateinfo.setVisibility(View.GONE);
			ratebar.setVisibility(View.GONE);
		}else{
			ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
											boolean fromUser) {
					// Only user-made changes are submitted, rounded to the nearest whole star, so
					// 3.5 sends 4.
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
		// The counter is incremented before building the URL, and it stays incremented when the
		// request fails.
		pagecount++;
		try {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(AESURL.decode("38E5372258F56BF9711851EECDBB8A0A31517AA962D0F18266AC56C98FBC1DA4"));
			stringBuilder.append(StringUtils.urlencode(keyword)).append("/").append(pagecount);
			// The sort code is a dash suffix on the page number: createtime -1, filesize -2, hot
			// -3, xiangguan -4. Keyword 'abc' on page 3 with the hot sort gives 'abc/3-3.html',
			// and no known id gives 'abc/3.html'.
			if(checkid == R.id.createtime){
				stringBuilder.append("-1");
			}else if(checkid == R.id.filesize){
				stringBuilder.append("-2");
			}else if(checkid == R.id.hot){
				stringBuilder.append("-3");
			}else if(checkid == R.id.xiangguan){
				stringBuilder.append("-4");
			}
			stringBuilder.append(".html");

			url = stringBuilder.toString();

			List<SearchItem> searchlist = SearchResultUtil.getH31BTS(url);
			// An empty list and any caught exception both lead to null.
			if (searchlist != null && searchlist.size() != 0) {
				return searchlist;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		// checkid must change before switchsort so the next URL carries the new sort.
		checkid = checkedId;
		switchsort();
	}
}
