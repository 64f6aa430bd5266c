/*
 * Shows paged search results from one source, with a radio group that picks the sort order and an
 * optional rating bar for the engine. onCreateView binds the layout's widgets to fields inherited
 * from SearchResultFragment and records which sort button is checked. getsearchlist advances the
 * page counter and builds a path from the decoded base, keyword, page and sort, then parses it
 * with SearchResultUtil.getDiaoSiSou. A sort change stores the new id before switchsort is called,
 * so the next load reads it.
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

import java.net.URLEncoder;
import java.util.List;

public class DiaosisouFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Keyword and engine id are stored in the arguments Bundle under "keyword" and "engineid",
	 * which Android keeps when it recreates the fragment.
	 */
	public static DiaosisouFragment newInstance(final String keyword, final String engineid){
		DiaosisouFragment fragment = new DiaosisouFragment();
		Bundle args = new Bundle();
		args.putString("keyword", keyword);
		args.putString("engineid", engineid);
		fragment.setArguments(args);
		return fragment;
	}

	private RadioGroup radioGroup;
	/**
	 * Id of the checked sort button, compared against the layout's ids each time getsearchlist
	 * builds a URL.
	 */
	private int checkid;
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_diaosisou, container, false);
		radioGroup = view.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		// getCheckedRadioButtonId gives -1 when nothing is checked, and then no sort segment is
		// appended.
		checkid = radioGroup.getCheckedRadioButtonId();
		rateinfo = view.findViewById(R.id.rateinfo);
		ratebar = view.findViewById(R.id.rate);
		// A true stored flag for this engine hides the rating widgets and leaves the bar without a
		// listener, so no score can be sent.
		if(SharePersistent.getInstance().getrateBoolean(getActivity(),engineid)){
			rateinfo.setVisibility(View.GONE);
			ratebar.setVisibility(View.GONE);
		}else{
			ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
											boolean fromUser) {
					// Only user touches submit a score, rounded to whole stars, so 3.5 sends 4.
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
		// The counter moves before the URL is built, so from 1 the request is for page 2, and it
		// advances even when the fetch then fails.
		pagecount++;
		try {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(AESURL.decode("4F8C62132E90A4CC608C71EEE5080786D6F7DE2AEE126D1F907FC3EBADD6ABDE"));
			// URLEncoder with UTF-8 turns spaces into '+', so keyword 'a b' on page 2 with the
			// size sort ends in 'a+b/2/size_d'.
			stringBuilder.append(URLEncoder.encode(keyword,"UTF-8"));
			stringBuilder.append("/").append(pagecount);
			if(checkid == R.id.createtime){
				stringBuilder.append("/").append("time_d");
			}else if(checkid == R.id.filesize){
				stringBuilder.append("/").append("size_d");
			}else if(checkid == R.id.xianggguan){
				stringBuilder.append("/").append("rala_d");
			}
			url = stringBuilder.toString();
			List<SearchItem> searchlist = SearchResultUtil.getDiaoSiSou(url);
			// An empty list and any exception both end in null, so callers get the same value for
			// no results and for failure.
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
		// checkid has to be set before switchsort so the reload uses the new order.
		checkid = checkedId;
		switchsort();
	}
}
