/*
 * Shows paged search results for one source, where a radio group with five sort choices selects a
 * numeric sort code and a rating bar can score the engine once. onCreateView binds the layout's
 * widgets to fields inherited from SearchResultFragment and records the initially checked button.
 * getsearchlist advances the page and builds a path of keyword, page and sort code ending in
 * '/2.html', then parses it with SearchResultUtil.getFeiKeBT. onCheckedChanged updates the sort
 * id, then calls switchsort.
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

public class FeikeFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

	/**
	 * The keyword and engine id are kept in the arguments Bundle under "keyword" and "engineid",
	 * which survive recreation.
	 */
	public static FeikeFragment newInstance(final String keyword,final String engineid){
		FeikeFragment fragment = new FeikeFragment();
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
		View view = inflater.inflate(R.layout.fragment_feike, container, false);
		radioGroup = view.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		// If nothing is checked this is -1, and no sort digit gets appended, leaving
		// 'abc/1//2.html'.
		checkid = radioGroup.getCheckedRadioButtonId();
		rateinfo = view.findViewById(R.id.rateinfo);
		ratebar = view.findViewById(R.id.rate);
		// A true stored flag hides the rating widgets and attaches no listener, so the engine
		// cannot be scored again.
		if(SharePersistent.getInstance().getrateBoolean(getActivity(),
				engineid)){
			rateinfo.setVisibility(View.GONE);
			ratebar.setVisibility(View.GONE);
		}else{
			ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
											boolean fromUser) {
					// Only user-made ratings are submitted, rounded to a whole number, so 1.5
					// sends 2.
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
		return view;
	}

	@Override
	public List<SearchItem> getsearchlist(){
		// The counter is incremented before the URL is built, even if the request later fails.
		pagecount++;
		try {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(AESURL.decode("12A030CF5E8705A42D6641CA0D7E7DEA54B1A84EA9C23CDA906AABF4BC826D53"));
			stringBuilder.append(StringUtils.urlencode(keyword)).append("/").append(pagecount).append("/");
			// Each sort id maps to one digit placed between the page and the fixed '/2.html' tail:
			// defaultsort 0, createtime 1, filesize 2, downnum 3, liuxing 4. Keyword 'abc' on page
			// 2 with the file-size sort gives 'abc/2/2/2.html'.
			if(checkid == R.id.defaultsort){
				stringBuilder.append("0");
			}else if(checkid == R.id.liuxing){
				stringBuilder.append("4");
			}else if(checkid == R.id.createtime){
				stringBuilder.append("1");
			}else if(checkid == R.id.filesize){
				stringBuilder.append("2");
			}else if(checkid == R.id.downnum){
				stringBuilder.append("3");
			}

			stringBuilder.append("/2.html");
			url = stringBuilder.toString();
			List<SearchItem> searchlist = SearchResultUtil.getFeiKeBT(url);
			// Returns null for an empty list as well as after an exception.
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
		// The new id is stored first so the reload that switchsort triggers picks it up.
		checkid = checkedId;
		switchsort();
	}

}
