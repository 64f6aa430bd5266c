/*
 * Shows paged search results in a list with pull-to-refresh and load-more, and leaves both the
 * page fetch (getsearchlist) and the per-item resolve (getMagcode) to subclasses. A load starts
 * only when the view is prepared and the page is visible to the user. loaddata then runs
 * getsearchlist on an io thread and appends the items, on the main thread, to result, the list the
 * adapter wraps. Tapping an item shows a blocking progress dialog and resolves the item in the
 * background into magcode. It then opens a bottom sheet whose copy, share and open actions read
 * that field. A sort switch asked for while a load runs waits until that load ends.
 */
package com.ralvanix.search.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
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

/**
 * Subclasses must assign resultRecycle and swipeToLoadLayout before onActivityCreated, and
 * rateinfo and ratebar before submitscore, because these are used without null checks; empty is
 * checked for null everywhere.
 */
public abstract class SearchResultFragment2 extends Fragment implements OnRefreshListener, OnLoadMoreListener, OnItemClickListener{

    RecyclerView resultRecycle;

    SwipeToLoadLayout swipeToLoadLayout;

    SearchRecycleViewAdapter adapter;

    /**
     * Read from the "keyword" argument in onCreate and handed to the adapter in onActivityCreated,
     * which runs later in the lifecycle.
     */
    public String keyword ;

    String queryword;

    View empty ;

    //是否请求完成，完成了就置为true
    public boolean isloadcomplete = false;

    //是否初始化过，只加载一次
    public boolean isInitData = false;

    //是否对用户可见
    public boolean isVisibleToUser = false;

    //视图是否加载完毕
    public boolean isPrepareView = false;

    String url = "";

    /**
     * The one list the adapter shows: loads append to it, onActivityCreated and switchsort clear
     * it, and positions from item clicks index into it.
     */
    List<SearchItem> result = new ArrayList<>();

    /**
     * Holds the value stored by the most recent successful resolve; copy, share and the open
     * actions all read it, so they act on the last resolved item.
     */
    String magcode ;

    /**
     * Reset to 0 whenever the list is cleared so page numbering starts over.
     */
    public int  pagecount = 0;

    /**
     * Read from the "engineid" argument; it is the key under which a submitted rating is stored.
     */
    public String engineid;

    /**
     * Lets onRefresh ignore its first call; nothing sets it back to true, so a new view does not
     * restore it.
     */
    private boolean isfirst = true;

    /**
     * Set when the sort changes while a load runs; that load's end starts the reload.
     */
    private boolean sortchanged = false;

    public TextView rateinfo;

    public RatingBar ratebar;

    /**
     * 请求结果订阅
     */

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * A new dialog is made for each tap and cannot be cancelled, so it stays up until one of the
     * resolve callbacks dismisses it.
     */
    ProgressDialog progressdialog;

    //收到200消息时停止刷新和加载动画
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                pauserefresh();
            }
        }
    };


    public SearchResultFragment2() {
        // Required empty public constructor
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each new view starts with an empty list and loads again from page 1; the adapter created
        // next wraps this same list.
        result.clear();
        // Reset together with the list so page numbering and the once-only guard in loadfirstpage
        // match the empty list.
        pagecount = 0;
        isInitData = false;
        adapter = new SearchRecycleViewAdapter(Glide.with(this),keyword,result);
        adapter.setOnItemClickListener(this);
        resultRecycle.setAdapter(adapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        //加载之前刷新一下
        swipeToLoadLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the view's queue so it runs after the current setup pass
                        // rather than during it.
                        swipeToLoadLayout.setRefreshing(true);
                    }
                }
        );
        // onViewCreated has already set isPrepareView, so this loads at once only if
        // setUserVisibleHint(true) came first; otherwise it returns and the later
        // setUserVisibleHint(true) starts the load.
        loadfirstpage();
    }
    /**
     * Called on an io thread with the clicked item's URI; a null return makes Observable.just
     * throw, so the tap ends in the warning toast instead of the bottom sheet.
     */
    public abstract String getMagcode(String magnetUri);
    /**
     * Called on an io thread for the next page; a null return makes Observable.just throw inside
     * defer, which reaches onError and shows the empty view if nothing is loaded yet.
     */
    public abstract List<SearchItem> getsearchlist();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /*如果启用VIewPager，这个会有用*/
        isPrepareView = true ;
    }
    /**
     * 如果启用ViewPager，setUserVisibleHint会被优先调用
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // isVisibleToUser starts false and only this method sets it, so no load starts until it is
        // called with true; a call with false just returns inside loadfirstpage.
        loadfirstpage();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onBannerClick() {
        // bannerclick does nothing, so a banner tap only opens CommUtil.ADURL in whatever app
        // handles ACTION_VIEW.
        bannerclick();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(CommUtil.ADURL);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, keyword and engineid stay null.
            keyword = getArguments().getString("keyword");
            engineid = getArguments().getString("engineid");
        }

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
            //显示进度条
            showdialog();
            // The dialog is already up when the background work begins, and each outcome in
            // resolvemagcode dismisses it.
            resolvemagcode(pos);

    }

    @Override
    public void onLoadMore() {
        // Goes through loadmoredata, so it is ignored while the page is hidden or the view is not
        // prepared, and it continues from the current pagecount.
        loadmoredata();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both animations on leaving the screen; a load that is still running carries on,
        // and its callbacks turn them off again.
        if(swipeToLoadLayout!=null && (swipeToLoadLayout.isRefreshing())){
            swipeToLoadLayout.setRefreshing(false);
        }
        if(swipeToLoadLayout!=null&&(swipeToLoadLayout.isLoadingMore())){
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onRefresh() {
        // The first call returns without doing anything; later pull-to-refresh gestures load
        // nothing and only hide the spinner after 2 * 1000 = 2000 ms.
        if(isfirst){
            isfirst = false;
            return;
        }
        if(!isfirst) {
            swipeToLoadLayout.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            swipeToLoadLayout.setRefreshing(false);
                        }
                    }, 2 * 1000);
        }
    }


    /**
     * Restarts the listing from page one for a new order: it empties the list, resets pagecount to
     * 0 and calls loadmoredata, which loads only while the page is visible and prepared. While a
     * load is still running, the request is kept in sortchanged, and switchpendingsort calls this
     * again once that load ends. This keeps rows of the old order from being appended after the
     * clear.
     */
    public void switchsort(){
        //只有初始化完毕
        if(!isloadcomplete){
            // The running load ends first; its end calls this again for the new sort.
            sortchanged = true;
            return ;
        }
        if(result!=null){
            result.clear();
            // Notified at once so the old rows disappear before the new page arrives.
            adapter.notifyDataSetChanged();
        }
        pagecount = 0;
        swipeToLoadLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeToLoadLayout.setRefreshing(true);
                    }
                }
        );
        loadmoredata();
    }

    /**
     * 首次加载数据
     */
    private void loadfirstpage() {
        // isInitData allows one first load per view; visibility and view readiness must both be
        // true, and whichever of the two calls finds them both true starts the load.
        if (isInitData || !isVisibleToUser || !isPrepareView) {
            return;
        }
        // Set before loading so a further visibility call during the request does not start a
        // second first load.
        isInitData = true;
        loaddata();
    }

    /**
     * 翻页加载数据
     */
    private void loadmoredata(){
        //视图完毕，当前fragment显示
        if (!isVisibleToUser || !isPrepareView) {
            return;
        }
        // There is no once-only guard here, unlike loadfirstpage, so each call requests another
        // page.
        loaddata();
    }

    /**
     * 从网络加载数据
     */
    private void loaddata(){
        // Cleared before subscribing so that switchsort defers while this request is in flight.
        isloadcomplete = false;
        // Kept in disposables so onDestroyView can drop it together with the view.
        disposables.add(searchlistObservable()
                // Run on a background thread
                .subscribeOn(Schedulers.io())
                // Be notified on the main thread
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<SearchItem>>() {
                    @Override
                    public void onNext(List<SearchItem> value) {
                        // Observable.just emits the whole page as one onNext, before onComplete.
                        isloadcomplete = true;
                        // Appended rather than replaced, so pages accumulate; the adapter is
                        // notified afterwards in getsourcesuccess.
                        result.addAll(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        isloadcomplete = true;
                        //处理一下获取结果为0的逻辑，可能空结果也是eror?
                        getsourcefail();
                        // Both spinners are stopped because the request may have come from either
                        // refresh or load-more.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        // Runs after isloadcomplete is true, so a deferred switchsort now goes
                        // ahead instead of deferring again.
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
                })
        );
    }


    /**
     * 通过download URI 获得磁链
     */
    private void resolvemagcode(final int pos) {
        disposables.add(magcodeObservable(pos)
                // Run on a background thread
                .subscribeOn(Schedulers.io())
                // Be notified on the main thread
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String value) {
                        // Stored before onComplete fires, so the sheet opened there reads the new
                        // value.
                        magcode = value;
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressdialog != null && progressdialog.isShowing()) {
                            progressdialog.dismiss();
                        }
                       getmagcodefail();
                    }

                    @Override
                    public void onComplete() {
                        if (progressdialog != null && progressdialog.isShowing()) {
                            progressdialog.dismiss();
                        }
                        getmagcodesuccess(pos);
                    }
                })
        );
    }

    private Observable<List<SearchItem>> searchlistObservable() {
        // defer holds back the call to getsearchlist until subscription, so it runs on the io
        // thread chosen by subscribeOn rather than on the caller's thread.
        return Observable.defer(new Callable<ObservableSource<? extends List<SearchItem>>>() {
            @Override
            public ObservableSource<? extends List<SearchItem>> call() throws Exception {
                // Observable.just rejects null with a NullPointerException, which defer hands to
                // onError.
                return Observable.just(getsearchlist());
            }
        });
    }

    private Observable<String> magcodeObservable(final int pos) {
        // The item is read here on the main thread, where result changes, at the time of the click.
        final String magenturi = result.get(pos).getMagenturi();
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                return Observable.just(getMagcode(magenturi));
            }
        });
    }


    private void showdialog() {
        // Needs an attached activity; each tap replaces the field with a new dialog.
        progressdialog = new ProgressDialog(getActivity());
        progressdialog.setMessage("正在获取磁力值");
        progressdialog.setCancelable(false);
        progressdialog.show();
    }

    private void bannerclick(){}

    private void sendscore(String eid, int score){}

    private void showbottomdialog(final int pos){
        // The sheet's items come from R.menu.bottomsheet, and the listener switches on the id of
        // the chosen item.
        new BottomSheet.Builder(getActivity()).title(getActivity().getString(R.string.bottomtitle)).sheet(R.menu.bottomsheet).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case R.id.copy:
                        copy();
                        dialog.dismiss();
                        break;
                    case R.id.share:
                        ShareMe();
                        dialog.dismiss();
                        break;
                    case R.id.xunlei:
                        openxunlei();
                        dialog.dismiss();
                        break;
                    case R.id.wcw:
                        getwcw();
                        dialog.dismiss();
                        break;
                    // This choice only shows a toast and leaves the sheet open; every other choice
                    // dismisses it. The sheet closes itself after every choice, so it is shown again.
                    case R.id.cilijubao:
                        MyToast.showInfo(getActivity(),getString(R.string.feedbackthanks));
                        final Dialog sheet = (Dialog) dialog;
                        resultRecycle.post(new Runnable() {
                            @Override
                            public void run() {
                                sheet.show();
                            }
                        });
                        break;
                    case R.id.otherway:
                        otherway();
                        dialog.dismiss();
                        break;
                }
            }
        }).show();
    }

    private void copy(){
        copyFromText(magcode);
    }

    private void copyFromText(String mcode) {
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("hash", mcode));
        MyToast.showSuccess(getActivity(), getString(R.string.copyied));
    }

    /**
     * 通过本APP或者其他APP分享磁链
     */
    public void ShareMe() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The text is share1, then magcode, a comma, share2, a comma and CommUtil.UPDATEURI, for
        // example "<share1>value,<share2>,<UPDATEURI>".
        sendIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.share1)+magcode+","+getString(R.string.share2)+","+CommUtil.UPDATEURI);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "share"));
    }

    /**
     * 打开迅雷
     */
    private void openxunlei(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // magcode is parsed as the data URI; the intent names one fixed package and activity, so
        // only that app can receive it.
        Uri uri = Uri.parse(magcode);
        intent.setData(uri);
        ComponentName cn = new ComponentName("com.xunlei.downloadprovider","com.xunlei.downloadprovider.launch.dispatch.mocklink.LinkBHOActivity");
        intent.setComponent(cn);
        try{
            // If that app is not installed, startActivity throws; the catch turns this into an
            // error toast instead of a crash.
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            MyToast.showError(getActivity(),"无法唤醒迅雷");
        }
    }

    /**
     * 调起完二果然
     */
    private void getwcw(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(magcode);
        // setDataAndType sets the data and the type "magent" together, because setData on its own
        // would clear any type.
        intent.setDataAndType(uri,"magent");
        ComponentName cn = new ComponentName("com.mood.lixianpan","com.mood.lixianpan.MangetParseActivity");
        intent.setComponent(cn);
        try{
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            // When the target activity cannot be started, the user is offered a way to install
            // that app instead.
            showinstalldoffdialog();
        }
    }

    private void getsourcesuccess(){
        // The adapter is notified only when there are rows, but the empty view is hidden on every
        // success, even if the list is still empty.
        if (result!=null&&result.size()>0){
            if(adapter !=null){
                adapter.notifyDataSetChanged();
            }
        }
        if(empty!=null&&(empty.getVisibility()!=View.GONE)){
            empty.setVisibility(View.GONE);
        }
    }
    private void getsourcefail(){
        // The empty view appears only when nothing has been loaded, so a failed later page leaves
        // the earlier rows showing.
        if(result!=null&&result.size()==0){
            if(empty!=null){
                empty.setVisibility(View.VISIBLE);
            }
        }
    }

    private void switchpendingsort(){
        if(sortchanged){
            // Cleared before the call so the pending switch is replayed only once.
            sortchanged = false;
            switchsort();
        }
    }

    private void pauserefresh(){
        // The null checks let this run even before a subclass has assigned the layout.
        if(swipeToLoadLayout!=null) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if(swipeToLoadLayout!=null){
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    private void getmagcodesuccess(int pos){
        showbottomdialog(pos);
    }

    private void getmagcodefail(){
        MyToast.showWarning(getActivity(),"获取磁力值出现了问题");
    }

    private void otherway(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.parse(magcode);
        intent.setData(uri);
        // Unlike the two fixed-app actions, this lets the user pick any app that handles the
        // magcode URI.
        startActivity(Intent.createChooser(intent, getString(R.string.choose)));
    }

    public void submitscore(int score){
        MyToast.showSuccess(getActivity(),"感谢您的参与");
        rateinfo.setVisibility(View.GONE);
        ratebar.setVisibility(View.GONE);
        sendscore(engineid,score);
        // Stores, keyed by engineid, that this engine has been rated.
        SharePersistent.getInstance().putRate(getActivity(),engineid);
    }


    /**
     * doff下载
     */
    private void downloaddoff(){
        // The preparation step runs before DownloadService starts; the service gets the URL, the
        // file name doff.apk and the save folder CommUtil.BASEPATH as extras.
        AndroidUtils.preparedownloaddoffapk();
        Intent downloadIntent = new Intent(getActivity(), DownloadService.class);
        downloadIntent.putExtra("downloadUrl", CommUtil.WCWURI);
        downloadIntent.putExtra("filename","doff.apk");
        downloadIntent.putExtra("fileSaveDir", new File(CommUtil.BASEPATH).getPath());
        downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startService(downloadIntent);
        MyToast.showInfo(getActivity(), getString(R.string.startdown));
    }


    /**
     * 显示安装doff的对话框
     */
    private void showinstalldoffdialog(){
        // Shown when getwcw cannot start its target app: install downloads through
        // DownloadService, the neutral button opens CommUtil.WCWBROURI in a browser, and cancel
        // only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.wanciwangtitle));
        builder.setMessage(getString(R.string.wanciwangmsg));
        builder.setPositiveButton(getString(R.string.install), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                downloaddoff();
            }
        });
        builder.setNeutralButton("浏览器下载", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                browserdown();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setCancelable(true);
        builder.show();
    }


    private void browserdown(){
        Uri uri = Uri.parse(CommUtil.WCWBROURI);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(browserIntent);
    }


}
