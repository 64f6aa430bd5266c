/*
 * Shared base for paged search-result screens. Subclasses supply the views and getsearchlist();
 * this class runs that call on an IO thread with RxJava, appends each page to one list that a
 * RecyclerView adapter shows, and offers per-item actions from a bottom sheet: opening the link in
 * other apps, copying it and sharing it. The first page loads only once the view is ready and the
 * fragment is visible, load-more fetches the next page, and switchsort clears the list and reloads
 * from page one. isloadcomplete and sortchanged keep sort switches from overlapping a running
 * load, and disposables ties running loads to the view's lifetime.
 */
package com.ralvanix.search.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bumptech.glide.Glide;
import com.cocosw.bottomsheet.BottomSheet;
import com.ralvanix.search.DownloadService;
import com.ralvanix.search.R;
import com.ralvanix.search.adapter.SearchRecycleViewAdapter;
import com.ralvanix.search.custominterface.OnItemClickListener;
import com.ralvanix.search.po.SearchItem;
import com.ralvanix.search.util.AndroidUtils;
import com.ralvanix.search.util.CommUtil;
import com.ralvanix.search.util.SharePersistent;
import com.ralvanix.search.widget.MyToast;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public abstract  class SearchResultFragment extends Fragment  implements
		OnRefreshListener,OnLoadMoreListener,OnItemClickListener{
	SearchRecycleViewAdapter adapter ;
	/**
	 * Stays false while a loaddata subscription is pending, and also before the first load has
	 * finished, so a sort switch made then is only recorded in sortchanged.
	 */
	public boolean isloadcomplete =false;
	/**
	 * Together with isVisibleToUser and isPrepareView, this gates loadfirstpage so the first page
	 * is requested once per view, and only when the fragment is visible.
	 */
	public boolean isInitData = false;
	public boolean isVisibleToUser = false;
	public boolean isPrepareView = false;
	String url="";
	List<SearchItem> result = new ArrayList<>();
	public String keyword;
	public String engineid;
	/**
	 * Counts the pages requested so far; the subclass raises it before each request.
	 */
	public int pagecount=0;
	private boolean isfirst =true;
	// Set when the sort changes while a load runs; that load's end starts the reload.
	private boolean sortchanged = false;
	public View empty;
	private final CompositeDisposable disposables = new CompositeDisposable();

	RecyclerView resultRecycle;
	SwipeToLoadLayout swipeToLoadLayout;


	public TextView rateinfo;

	public RatingBar ratebar;





	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter keeps this same list, so result must be changed in place and never
		// reassigned. Each new view loads again from page 1.
		result.clear();
		pagecount = 0;
		isInitData = false;
		// A new adapter is built over the same result list for each new view.
		adapter = new SearchRecycleViewAdapter(Glide.with(this),keyword,result);
		adapter.setOnItemClickListener(this);
		resultRecycle.setAdapter(adapter);
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);
		// Posted rather than called directly, so the spinner is switched on from the layout's
		// message queue after this method returns.
		swipeToLoadLayout.post(new Runnable(){
			@Override
			public void run() {
				swipeToLoadLayout.setRefreshing(true);
			}
		});
		// Does nothing while the fragment is not visible; the later setUserVisibleHint(true) call
		// then starts the load.
		loadfirstpage();

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {

			keyword = getArguments().getString("keyword");
			engineid = getArguments().getString("engineid");

	
		}
	}



	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Set here because onActivityCreated runs after onViewCreated, and loadfirstpage checks
		// this flag there.
		isPrepareView = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The callbacks touch this view and the activity, so requests still running are dropped
		// with the view; a new view loads again.
		disposables.clear();
	}

	@Override
	public void onDetach() {

		super.onDetach();

	}

	@Override
	public void onItemClick(final int pos) {
		showbottomdialog(pos);

	}
	@Override
	public void onBannerClick() {
		bannerclick();
		Intent webintent = new Intent();
		webintent.setAction(Intent.ACTION_VIEW);
		webintent.setData(Uri.parse(CommUtil.ADURL));
		startActivity(webintent);



		
		
	}

	@Override
	public void onLoadMore() {
		loadmoredata();

	}

	@Override
	public void onPause() {
		super.onPause();

		// Only the spinners are stopped here; a load that is still running continues and appends
		// its page.
		if(swipeToLoadLayout !=null &&swipeToLoadLayout.isRefreshing()){
			swipeToLoadLayout.setRefreshing(false);
		}
		if(swipeToLoadLayout !=null &&swipeToLoadLayout.isLoadingMore()){
			swipeToLoadLayout.setLoadingMore(false);
		}

	}

	@Override
	public void onRefresh() {
		// the first refresh is the one started programmatically on creation
		if(isfirst){
			isfirst = false;
		}else{
			if(!isfirst){
				// Later pull-to-refresh gestures request no data; they only hide the spinner after
				// 2000 ms.
				swipeToLoadLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeToLoadLayout.setRefreshing(false);
					}
				}, 2000);
			}
		}


	}

	private void bannerclick() {
	}

	/**
	 * The position comes from the adapter and must lie within result.
	 */
	private void copy(final int position){
		 copyFromText(result.get(position).getMagentcode());
	}

	private void copyFromText(String mcode) {
		ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("hash",mcode);
		cmb.setPrimaryClip(clip);
		MyToast.showSuccess(getActivity(),getString(R.string.copyied));
	}
	
	
	private void downloaddoff(){
		// The service receives the download URL, the file name and the save directory as extras.
		AndroidUtils.preparedownloaddoffapk();
		Intent intent = new Intent(getActivity(),DownloadService.class);
		intent.putExtra("downloadUrl", CommUtil.WCWURI);
		intent.putExtra("filename", "doff.apk");
		intent.putExtra("fileSaveDir", new File(CommUtil.BASEPATH).getPath());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getActivity().startService(intent);
		MyToast.showInfo(getActivity(),getString(R.string.startdown));
	}
	
	private void getsourcefail(){
		// The empty view shows only when nothing has been loaded yet, so a failed later page
		// leaves the items already shown in place.
		if(result!=null &&result.size()==0){
			if(empty!=null){
				empty.setVisibility(View.VISIBLE);
			}
		}
	}
	private void getsourcesuccess(){

		// The adapter is notified only when there are items, while the empty view is hidden in
		// both cases.
		if(result!=null &&result.size()>0){
			if(adapter!=null){
				adapter.notifyDataSetChanged();

			}

		}
		if(empty!=null &&empty.getVisibility()!=View.GONE){
			empty.setVisibility(View.GONE);
		}

	}

	/**
	 * Targets one explicit activity with the link; if starting it throws, for example because that
	 * app is not installed, the install dialog is offered instead.
	 */
	private void getwcw(final int position){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(result.get(position).getMagentcode());
		intent.setDataAndType(content_url, "magent");
		intent.setComponent(new ComponentName("com.mood.lixianpan","com.mood.lixianpan.MangetParseActivity"));
		try{
			startActivity(intent);
		}catch (Exception e){
			e.printStackTrace();
			showinstalldoffdialog();
		}
		
	}



	private void loaddata(){
		isloadcomplete = false;
		// getsearchlist runs on the io scheduler and the callbacks run on the main thread. The
		// subscription is held in disposables so that onDestroyView can drop it.
		disposables.add(searchlistObservable()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new DisposableObserver<List<SearchItem>>() {
					@Override
					public void onNext(List<SearchItem> value) {
						isloadcomplete = true;
						// The list is changed in place; the adapter is notified later, in
						// onComplete through getsourcesuccess.
						result.addAll(value);

					}

					@Override
					public void onError(Throwable e) {
						isloadcomplete = true;
						getsourcefail();
						swipeToLoadLayout.setRefreshing(false);
						swipeToLoadLayout.setLoadingMore(false);
						// This runs after isloadcomplete is set to true, so a sort switch that was
						// held back can now go ahead.
						switchpendingsort();
					}

					@Override
					public void onComplete() {
						isloadcomplete = true;
						getsourcesuccess();
						swipeToLoadLayout.setRefreshing(false);
						swipeToLoadLayout.setLoadingMore(false);
						switchpendingsort();
					}
				}));

	}

	private void loadfirstpage() {
        // isInitData is reset in onActivityCreated, so each new view loads its first page once.
        if(!isInitData && isVisibleToUser && isPrepareView){
            isInitData = true;
            loaddata();
        }

	}

	private void loadmoredata() {
        // This has no isInitData check, so each call, including the one from switchsort, requests
        // the next page.
        if(isVisibleToUser &&isPrepareView){
            loaddata();
        }

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
        loadfirstpage();
    }
	
	/**
	 * Launches one explicit external activity with the link; if that fails, an error toast is
	 * shown.
	 */
	private void openxunlei(final int position){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(result.get(position).getMagentcode());
		intent.setData(content_url);
		intent.setComponent(new ComponentName("com.xunlei.downloadprovider","com.xunlei.downloadprovider.launch.dispatch.mocklink.LinkBHOActivity"));
		try{
			startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
			MyToast.showError(getActivity(),"无法唤醒迅雷");
		}
	
	}
	

	/**
	 * The chooser lets the user pick any app that handles ACTION_VIEW for this URI.
	 */
	private void otherway(final int position){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		Uri uri = Uri.parse(result.get(position).getMagentcode());
		intent.setData(uri);
		startActivity(Intent.createChooser(intent, getString(R.string.choose)));
		
	}
	
	
	/**
	 * A message whose what field is 200 stops both spinners.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==200){
				pauserefresh();
			}
		}
	};


	/**
	 * Runs a sort switch that was held back, once, and clears the flag first so the reload does
	 * not repeat it.
	 */
	private void switchpendingsort(){
		if(sortchanged){
			sortchanged = false;
			switchsort();
		}
	}

	private void pauserefresh(){
		if(swipeToLoadLayout !=null){
			swipeToLoadLayout.setRefreshing(false);
		}
		if(swipeToLoadLayout !=null){
			swipeToLoadLayout.setLoadingMore(false);
		}
	}
	
	public abstract List<SearchItem> getsearchlist();
	private void showbottomdialog(final int pos) {
		
		// Each menu item id maps to one action on result.get(pos). Each choice except the report
		// item dismisses the sheet.
		new BottomSheet.Builder(getActivity()).title(getActivity().getString(R.string.bottomtitle)).sheet(R.menu.bottomsheet).listener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {

		
				case R.id.wcw:
					getwcw(pos);
					dialog.dismiss();
					break;
				case R.id.xunlei:
					openxunlei(pos);
					dialog.dismiss();
					break;
				case R.id.copy:
					copy(pos);
					dialog.dismiss();
					break;
				case R.id.cilijubao:
					String msg = getString(R.string.feedbackthanks);
					MyToast.showInfo(getActivity(),msg);
					// The sheet closes itself after every choice; this one shows it again.
					final Dialog sheet = (Dialog) dialog;
					resultRecycle.post(new Runnable() {
						@Override
						public void run() {
							sheet.show();
						}
					});
					break;
				case R.id.otherway:
					otherway(pos);
					dialog.dismiss();
					break;

				case R.id.share:
					ShareMe(pos);
					dialog.dismiss();
					break;

	
				}
			}
		}).show();

	}
	private Observable<List<SearchItem>> searchlistObservable() {
		return Observable.defer(new Callable<ObservableSource<? extends List<SearchItem>>>() {
			@Override
			public ObservableSource<? extends List<SearchItem>> call() throws Exception {
				// Inside defer, getsearchlist runs at subscription time on the thread chosen by
				// subscribeOn, and each subscription calls it again, which moves to the next page.
				return Observable.just(getsearchlist());
			}
		});



	}





	private void showinstalldoffdialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.wanciwangtitle));
		builder.setMessage(getString(R.string.wanciwangmsg));
		// Install downloads the package through DownloadService, the neutral button opens a
		// download page in the browser, and cancel does nothing.
		builder.setPositiveButton(getString(R.string.install), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				downloaddoff();
			}
		});
		builder.setNeutralButton("浏览器下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				browserdown();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.setCancelable(true);
		builder.show();
    }
	private void browserdown() {
	    Uri uri = Uri.parse(CommUtil.WCWBROURI);
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setData(uri);
		startActivity(it);

	}
	public void ShareMe(final int position){
		Intent share_intent = new Intent();
		share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
		String	share1 =getString(R.string.share1) ;
		String	magentlink = result.get(position).getMagentcode();
		String	share2 = getString(R.string.share2);
		String	updatelink =CommUtil.UPDATEURI;
		// The shared text is share1 followed by the link, a comma, share2, a comma and the update
		// link.
		share_intent.putExtra(Intent.EXTRA_TEXT, share1+ magentlink +","+share2+","+updatelink);//添加分享内容
		share_intent.setType("text/plain");//分享发送的数据类型
		startActivity(Intent.createChooser(share_intent, "share"));
	}



	public void switchsort() {
		// Held while a load is running, so pages from two sort orders never mix in result; that
		// load's end calls this again.
		if(!isloadcomplete){
			sortchanged = true;
			return;
		}
		// The list is cleared in place, and the adapter is notified so no stale rows stay on
		// screen.
		if(result!=null){
			result.clear();
			adapter.notifyDataSetChanged();
		}
		// With the counter at 0, the subclass's next request asks for page 1.
		pagecount = 0;
		swipeToLoadLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeToLoadLayout.setRefreshing(true);
			}
		});

		// This loads only when the fragment is visible and its view is ready.
		loadmoredata();
	
	}

	private void sendscore(String id, int score) {
	}

	/**
	 * The stored rate flag makes the subclass's onCreateView hide the rating widgets the next time
	 * for this engine id.
	 */
	public void submitscore(int score) {
		MyToast.showSuccess(getActivity(),"感谢您的参与");
		rateinfo.setVisibility(View.GONE);
		ratebar.setVisibility(View.GONE);
		sendscore(engineid,score);
		SharePersistent.getInstance().putRate(getActivity(),engineid);
	}
}
