/*
 * Fetches and pages one search engine's results on top of SearchResultFragment. onCreateView wires
 * the views the base class reads (empty, swipeToLoadLayout, resultRecycle and the rating widgets)
 * and records the checked sort button. getsearchlist, which the base class runs on an IO thread,
 * builds a request URL from keyword, pagecount and that sort, then fetches the items. Picking
 * another radio button stores its id and asks the base class to reload from page one through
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

public class RunBTFragment extends SearchResultFragment implements RadioGroup.OnCheckedChangeListener{
	private int checkid;
	private RadioGroup radioGroup;
	public RunBTFragment() {
		// Required empty public constructor
	}

	/**
	 * The arguments are read back by SearchResultFragment.onCreate under the same keys, "keyword"
	 * and "engineid".
	 */
	public static RunBTFragment newInstance(String keyword, String engineid) {
		RunBTFragment fragment = new RunBTFragment();
		Bundle args = new Bundle();
		args.putString("keyword", keyword);
		args.putString("engineid", engineid);
		fragment.setArguments(args);
		return fragment;
	}



	@Override
	public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_runbt, container, false);
		radioGroup = view.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		// The first sort comes from the button the layout marks as checked; with none checked the
		// id is -1 and getsearchlist appends no sort segment.
		checkid = radioGroup.getCheckedRadioButtonId();

		rateinfo = view.findViewById(R.id.rateinfo);
		ratebar = view.findViewById(R.id.rate);
		// The rating widgets stay until a rating for this engine id has been stored by
		// submitscore; the fromUser check ignores changes made in code, and a rating of 3.5 rounds
		// to 4.
		boolean ishasrate = SharePersistent.getInstance().getrateBoolean(getActivity(),engineid);
		if(ishasrate){
			rateinfo.setVisibility(View.GONE);
			ratebar.setVisibility(View.GONE);
		}else{
			ratebar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					if(fromUser){
						submitscore(Math.round(rating));

					}

				}
			});
		}

		// These fields must be set here, because the base class's onActivityCreated uses them
		// right after the view is created.
		empty = view.findViewById(R.id.empty);
		swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
		resultRecycle = view.findViewById(R.id.swipe_target);
		resultRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
		resultRecycle.setItemAnimator(new DefaultItemAnimator());
		resultRecycle.setHasFixedSize(true);







		return view;
	}



	@Override
	public List<SearchItem> getsearchlist() {

		// The counter is raised before the URL is built, so after switchsort resets it to 0 the
		// first request asks for page 1, and the third call asks for page 3.
		pagecount++;
		try {
			StringBuilder sb = new StringBuilder();

			sb.append(AESURL.decode("3AACA551A7213C63D333DBA38382EF4E7122D4FED0D41243A191E94C28CEBF69"))
					.append(StringUtils.urlencode(keyword))
					.append("/").append(pagecount) ;
			// The suffix is chosen from the stored button id, and any other id adds nothing. For
			// example, keyword "abc" on page 2 sorted by file size gives the decoded prefix
			// followed by "abc/2/size_d".
			if(checkid== R.id.createtime){
				sb.append("/").append("time_d");
			}
			else if(checkid== R.id.filesize){
				sb.append("/").append("size_d");
			}
			else if(checkid== R.id.xiangguandu){
				sb.append("/").append("rala_d");
			}
			url = sb.toString();

			List<SearchItem> list = SearchResultUtil.getRunBt(url);
			// A null list, an empty list or any exception thrown while building or fetching all
			// give null.
			if(list==null){
				return null;
			}
			if(list!=null &&list.size()!=0){
				return list;
			}else{
				return null;
			}

		}catch (Exception e){
			e.printStackTrace();
			return null;

		}
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The id is stored before switchsort runs, so the next getsearchlist call builds its URL
		// with the new sort.
		checkid = checkedId;
		switchsort();



	}
}
