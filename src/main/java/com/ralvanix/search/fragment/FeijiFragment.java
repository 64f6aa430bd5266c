/*
 * Fetches and lists paged search results for one source, letting the user pick a sort in a radio
 * group and, unless already done, rate the engine. onCreateView binds widgets to fields inherited
 * from SearchResultFragment and notes the checked sort. getsearchlist bumps the page counter and
 * builds a '.html' address from the decoded base, keyword, sort marker and page, then passes it to
 * SearchResultUtil.getBTUrl. Sort changes go through onCheckedChanged, which stores the id before
 * calling switchsort.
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

public class FeijiFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Keyword and engine id ride in the arguments Bundle under "keyword" and "engineid", so they
	 * outlast fragment recreation.
	 */
	public static FeijiFragment newInstance(final String keyword,
			final String engineid) {
		FeijiFragment fragment = new FeijiFragment();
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
		View view = inflater.inflate(R.layout.fragment_bturl, container, false);
		radioGroup = view.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		// The button checked in the layout is read here because the listener only reports later
		// changes. A value of -1 means no sort marker is added.
		checkid = radioGroup.getCheckedRadioButtonId();
		empty = view.findViewById(R.id.empty);
		rateinfo = view.findViewById(R.id.rateinfo);
		ratebar = view.findViewById(R.id.rate);
		// If the stored flag for this engine is true, the rating UI is hidden and no listener is
		// attached.
		if (SharePersistent.getInstance().getrateBoolean(
				getActivity(), engineid)) {
			rateinfo.setVisibility(View.GONE);
			ratebar.setVisibility(View.GONE);
		} else {
			ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
					// Programmatic changes are ignored, and user ratings are rounded, so 4.5 sends
					// 5.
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
		// The page counter advances on every call, including calls whose fetch fails.
		pagecount++;
		try {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(AESURL.decode("A056BEDEC9237E0B4C1C29BCF6FD210A17EC38B46113973F2B3347C281DF7DDF"));
			// The keyword is always followed by '_', so with the hot sort on page 2 the tail is
			// 'abc_click_2.html', and with no known sort it is 'abc_2.html'.
			stringBuilder.append(StringUtils.urlencode(keyword)).append("_");
			if (checkid == R.id.hot) {
				stringBuilder.append("click_");
			} else if (checkid == R.id.filesize) {
				stringBuilder.append("length_");
			} else if (checkid == R.id.createtime) {
				stringBuilder.append("ctime_");
			}
			stringBuilder.append(pagecount).append(".html");

			url = stringBuilder.toString();
			List<SearchItem> searchlist = SearchResultUtil.getBTUrl(url);
			// Returns null both for an empty list and after any exception.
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
		// The id must be stored before switchsort so the reload builds its URL with the new sort.
		checkid = checkedId;
		switchsort();
	}

}
