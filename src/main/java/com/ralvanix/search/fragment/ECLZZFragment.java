/*
 * Loads paged search results for one source, with a radio group choosing the sort and an optional
 * rating bar for the engine. onCreateView binds the layout's views to fields inherited from
 * SearchResultFragment and stores the checked sort id. getsearchlist advances the page and builds
 * a '.html' path from an address, the keyword, a sort marker and the page, then parses it with
 * SearchResultUtil.geteclzz. A sort change stores the new id and then calls switchsort, so the
 * next load sees it.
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

public class ECLZZFragment extends SearchResultFragment implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * The arguments go into the Bundle under "keyword" and "engineid", which survive fragment
	 * recreation.
	 */
	public static ECLZZFragment newInstance(final String keyword,
			final String engineid) {
		ECLZZFragment fragment = new ECLZZFragment();
		Bundle args = new Bundle();
		args.putString("keyword", keyword);
		args.putString("engineid", engineid);
		fragment.setArguments(args);
		return fragment;
	}

	private RadioGroup radioGroup;
	private int checkid;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_eclzz, container, false);
		radioGroup = view.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		// A value of -1 here (nothing checked) means no sort marker is appended later.
		checkid = radioGroup.getCheckedRadioButtonId();
		empty = view.findViewById(R.id.empty);
		rateinfo = view.findViewById(R.id.rateinfo);
		ratebar = view.findViewById(R.id.rate);
		// When the stored flag is true the rating widgets are hidden and get no listener, so no
		// score can be submitted.
		if (SharePersistent.getInstance().getrateBoolean(
				getActivity(), engineid)) {
			rateinfo.setVisibility(View.GONE);
			ratebar.setVisibility(View.GONE);
		} else {
			ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
					// Only changes made by the user are sent, rounded to whole stars, so 2.5 sends
					// 3.
					if (fromUser) {
						submitscore(Math.round(rating));
					}
				}
			});
		}
		swipeToLoadLayout = view
				.findViewById(R.id.swipeToLoadLayout);
		resultRecycle = view.findViewById(R.id.swipe_target);
		resultRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
		resultRecycle.setItemAnimator(new DefaultItemAnimator());
		resultRecycle.setHasFixedSize(true);
		return view;
	}

	@Override
	public List<SearchItem> getsearchlist() {
		// The counter is incremented before use, and it stays incremented even when the fetch
		// fails.
		pagecount++;
		try {
			StringBuilder stringBuilder = new StringBuilder();
			// Constant.ADDRESS_ECLZZ is used whenever it is set, and only an empty value falls
			// back to the AES-decoded address.
			if (StringUtils.isEmpty(Constant.ADDRESS_ECLZZ)) {
				stringBuilder
						.append(AESURL
								.decode("08C1B7EBB06145656E4B51E94B3BCA44F7B4C06D6B8ECA3F41E8A40F0FACDB98"));
			} else {
				stringBuilder.append(Constant.ADDRESS_ECLZZ);
			}
			// The keyword is appended URL-encoded, followed by the sort and the page.
			stringBuilder.append(StringUtils.urlencode(keyword));

			// Each sort adds its marker between keyword and page, so keyword 'abc' with the size
			// sort on page 3 ends in 'abc_size_3.html'. With no known id the page follows the
			// keyword directly, as 'abc3.html'.
			if (checkid == R.id.xiangguan) {
				stringBuilder.append("_hits_");
			} else if (checkid == R.id.filesize) {
				stringBuilder.append("_size_");
			} else if (checkid == R.id.createtime) {
				stringBuilder.append("_time_");
			}

			stringBuilder.append(pagecount).append(".html");

			url = stringBuilder.toString();
			List<SearchItem> searchlist = SearchResultUtil.geteclzz(url);
			// Null covers both an empty result and a thrown exception.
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
		// Storing the id first lets the reload started by switchsort use the new order.
		checkid = checkedId;
		switchsort();
	}

}
