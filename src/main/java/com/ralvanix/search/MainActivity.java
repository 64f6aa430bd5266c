/*
 * Runs the app's home screen: a floating search bar with history suggestions, a side drawer, a
 * settings link, sharing, a two-way style choice and an in-app update path. onCreate copies the
 * server config passed in the launching Intent into static fields of CommUtil and Constant, wires
 * the views, then calls setupSearchBar. A query typed, picked from the suggestions or sent from
 * the search bar's menu goes to searchfunction, which opens SearchActivity. An update runs
 * updateVersion, then downloadapk, then a deferred Observable on an io thread that streams the APK
 * to disk. The download reports back through handler messages 1000 to 1004 on the main thread,
 * which drive the progress dialog and the install step.
 */
package com.ralvanix.search;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.arlib.floatingsearchview.util.Util;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.ralvanix.search.data.ColorSuggestion;
import com.ralvanix.search.data.DataHelper;
import com.ralvanix.search.po.WanciwangPO;
import com.ralvanix.search.po.WanciwangVersionPO;
import com.ralvanix.search.util.AndroidUtils;
import com.ralvanix.search.util.CommUtil;
import com.ralvanix.search.util.Constant;
import com.ralvanix.search.util.PackageUtils;
import com.ralvanix.search.util.SearchRecordUtil;
import com.ralvanix.search.util.SharePersistent;
import com.ralvanix.search.util.StringUtils;
import com.ralvanix.search.widget.MyToast;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity implements View.OnClickListener , NavigationView.OnNavigationItemSelectedListener {
    FloatingActionButton fabFeedback;

    /**
     * Delay in milliseconds handed to DataHelper.findSuggestions each time the search text
     * changes.
     */
    public static final long FIND_SUGGESTION_SIMULATED_DELAY = 250;


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.feedback:

                break;

        }
    }

    private String mLastQuery;
    private boolean mIsDarkSearchTheme = false;
    /**
     * Server config read from the launching Intent's "homepo" extra in onCreate; it stays null
     * when the Intent carries no extras, and the update dialogs and handler message 1000 read its
     * version data.
     */
    private WanciwangPO homepo;


    /**
     * Holds the download subscription so onDestroy can drop it along with the activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();



    NavigationView navigationView;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_EXTERNAL = 1;
    private TextView notice;
    TextView adtitle;
    TextView clear;
    TextView set;
    TextView adopen;
    FloatingSearchView mSearchView;
    CardView card3;
    RadioGroup fengge;



    private DrawerLayout drawerLayout;

    /**
     * Size of the copy buffer in downapksuccess, so a single read returns at most 8192 bytes.
     */
    private static final int READ_BUF_SIZE = 8192;


    /**
     * Counts chunks written by the download; percentapkcallback posts a progress update only on
     * every 1000th chunk so the main thread is not flooded.
     */
    int progressTick;





    /**
     * Chosen result style: 1 for the newstyle radio button, 2 for jdstyle, mirrored into
     * SharePersistent.
     */
    int checkstyle;



    /**
     * Created by showNewVersionDownload; the handler reads these three views, so that method has
     * to run before any download message arrives.
     */
    AlertDialog updatedialog;
    TextView updatetitle;
    NumberProgressBar updateprogress;

    /**
     * Built by the no-argument Handler constructor while the activity is created on the main
     * thread, so messages posted from the io download thread run here on the main thread and may
     * touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1000 closes the progress dialog and runs the version check again, so the update
            // prompt comes back after a failure.
            if (msg.what == 1000) {
                updatedialog.dismiss();
                shownewversion(homepo.getVersion());
            } else if (msg.what == 1001) {
                updatetitle.setText("新版本下载失败");
                handler.sendEmptyMessageDelayed(1000, 1000);
            } else if (msg.what == 1002) {
                updatetitle.setText("新版本安装失败");
                handler.sendEmptyMessageDelayed(1000, 2000);
            } else if (msg.what == 1003) {
                updatedialog.dismiss();
                prepareInstall();

            } else if (msg.what == 1004) {

                updateprogress.setProgress(msg.arg1);

            }

        }

    };



    /**
     * Builds a fresh client per call: 15 seconds to connect, 10 seconds each for reads and writes.
     */
    private OkHttpClient getHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Order matters: the dialog views must exist before the background download starts posting
     * messages that reference them.
     */
    private void downloadapk(final String url) {
        AndroidUtils.preparedownloadapk();
        showNewVersionDownload();
        asyncdownapk(url);
    }



    /**
     * The observer ignores every callback; outcomes reach the UI only through handler messages
     * posted inside downapk and downapksuccess.
     */
    void asyncdownapk(final String url){
        disposables.add(
        downloadObservable(url)
                // Run on a background thread
                .subscribeOn(Schedulers.io())
                // Be notified on the main thread
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {

                    @Override
                    public void onComplete() {}

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(String string) {}

                })
    );
    }


    /**
     * defer postpones the blocking download until subscription, so with subscribeOn(io) the whole
     * transfer runs off the main thread; the single "one" item is emitted only after downapk
     * returns.
     */
    Observable<String> downloadObservable(final String url) {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                // Do some long running operation
                downapk(url);

                return  Observable.just("one");
            }
        });
    }


    /**
     * Runs synchronously on the calling io thread: execute blocks until headers arrive, and then
     * the body is streamed to disk by downapksuccess.
     */
    private void downapk(String url){
        final Request.Builder builder = new Request.Builder();
        builder.url(url);
        OkHttpClient httpClient = getHttpClient();
        try {
            final Response response = httpClient.newCall(builder.build()).execute();
            final int responsecode = response.code();
            final InputStream is = response.body().byteStream();
            long total = response.body().contentLength();
            // Integer division keeps the whole 2xx range; 206, for example, gives 2 and is
            // accepted, while 404 gives 4 and posts 1001.
            if (responsecode / 100 == 2 && is != null) {
                downapksuccess(total,is);

            } else {
                response.close();
                handler.sendEmptyMessage(1001);
            }
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(1001);
        }
    }



    /**
     * Copies the stream into CommUtil.BASEPATH/1.apk, reporting progress after each chunk, and
     * then posts 1003 so the main thread installs the file.
     */
    private void downapksuccess(final long filesize, final InputStream is) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(CommUtil.BASEPATH, "1.apk"));
            byte[] buf = new byte[READ_BUF_SIZE];
            long sum = 0;
            while (true) {
                final int numread = is.read(buf);
                if (numread == -1) {
                    break;
                }
                fos.write(buf, 0, numread);
                sum += numread;
                // The multiply happens in long arithmetic, so large files do not overflow; 4096
                // bytes of an 8192-byte file gives 100 * 4096 / 8192 = 50.
                final int percent = (int) (100 * sum / filesize);
                percentapkcallback(percent);
            }
            handler.sendEmptyMessage(1003);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(1001);
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(1002);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 准备安装
     */
    private void prepareInstall() {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            install(MainActivity.this);
        }else {
            PackageUtils.installNormal(MainActivity.this,new File(CommUtil.BASEPATH,"1.apk"));
        }
    }


    /**
     * Builds the non-cancelable progress dialog and stores its title and progress bar in fields so
     * the handler can update them from messages 1001, 1002 and 1004.
     */
    private void showNewVersionDownload() {
        updatedialog = new AlertDialog.Builder(MainActivity.this).create();
        View updatelayout = LayoutInflater.from(MainActivity.this).inflate(R.layout.updatedialog, null);
        updatetitle = updatelayout.findViewById(R.id.title);
        updateprogress = updatelayout.findViewById(R.id.upprogress);
        updatedialog.setView(updatelayout);
        updatedialog.setCancelable(false);
        updatedialog.show();
    }


    /**
     * Non-cancelable, so the user must pick either the in-app download or the browser route.
     */
    private void showUpdateDialog(String message) {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
        mDialog.setTitle("发现新版本");
        mDialog.setMessage(message);
        mDialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateVersion(homepo.getVersion().getVersionuri());

            }


        });
        mDialog.setNegativeButton("浏览器更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Shows a blocking notice and then opens CommUtil.UPDATEURI in whatever app
                // handles VIEW for that URI.
                showbrowserupdate();
                Uri uri =  Uri.parse(CommUtil.UPDATEURI);
                Intent it  =  new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }

        });
        mDialog.setCancelable(false);
        mDialog.show();
    }



    /**
     * Non-cancelable with no buttons, so it stays over the screen until the activity goes away.
     */
    private void showbrowserupdate(){
        AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
        mDialog.setTitle("更新中");
        mDialog.setMessage("正在通过浏览器更新，下载后安装即可完成更新");
        mDialog.setCancelable(false);
        mDialog.show();
    }


    private void shownewversion(final WanciwangVersionPO wanciwangVersionPO)
    {
        // Prompts only when the server's version code is strictly greater than the installed one;
        // equal or lower codes do nothing.
        if (wanciwangVersionPO.getVersioncode()> CommUtil.getVersionCode(this)) {
            showUpdateDialog(wanciwangVersionPO.getVersiondes());
        }
    }


    /**
     * 版本更新
     */
    private void updateVersion(final String uri) {
        downloadapk(uri);
    }




    /**
     *   分享
     */
    public void ShareMe() {
        Intent i = new Intent(Intent.ACTION_SEND);
        // CommUtil.isgoogle picks the share text: a store listing link built from the package
        // name, or CommUtil.UPDATEURI.
        if (CommUtil.isgoogle) {
            i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share1) + "https://play.google.com/store/apps/details?id=" + getPackageName());
        } else {
            i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share2) + CommUtil.UPDATEURI);
        }
        i.setType("text/plain"); //设置分享内容的类型
        startActivity(Intent.createChooser(i, "share"));
    }

    /**
     * Clears both the suggestion history in DataHelper and the search records in SearchRecordUtil,
     * then confirms with a toast.
     */
    public void clear() {
        DataHelper.clearhistory();
        SearchRecordUtil.clearRecord(this);
    MyToast.showSuccess(this, "已经清除搜索记录");
    }


    /**
     * The authority "deepsearch.fileprovider" must match a FileProvider declared by the app for
     * getUriForFile to resolve 1.apk; the read grant lets the package installer open the content
     * URI.
     */
    public void install(Context context) {
        Uri apkuri = FileProvider.getUriForFile(context, "deepsearch" + ".fileprovider",
                new File(CommUtil.BASEPATH,"1.apk"));
        Intent it = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is set because the passed Context need not be an Activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        it.setDataAndType(apkuri, "application/vnd.android.package-archive");
        context.startActivity(it);
    }



    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer shut does it leave the activity.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Everything below is copied into static fields, so other screens read the server's
            // addresses and feature switches from CommUtil and Constant rather than from this
            // object.
            homepo = (WanciwangPO) bundle.getSerializable("homepo");
            if (homepo != null) {



                CommUtil.WCWURI = homepo.getWcwuri();
                CommUtil.WCWBROURI = homepo.getWcwbrouri();
                CommUtil.UPDATEURI = homepo.getUpdateuri();

                CommUtil.ADOPEN = homepo.isAdopen();
                CommUtil.ADINDEXOPEN = homepo.isAdindexopen();
                CommUtil.HONGBAOOPEN = homepo.isHongbaoopen();
                CommUtil.ADTYPE = homepo.getAdtype();
                CommUtil.ADIMG = homepo.getAdimg();
                CommUtil.ADSTR = homepo.getAdstr();
                CommUtil.ADURL = homepo.getAdurl();
                CommUtil.HONGBAOSTR =homepo.getHongbaostr();
                CommUtil.SERVERURI = homepo.getServeruri();

                Constant.ADDRESS_BTSOW = homepo.getBtsow();

                Constant.ADDRESS_YUHUAGE = homepo.getYuhuage();
                Constant.ADDRESS_SOKANKAN = homepo.getSokankan();
                Constant.ADDRESS_BTCHILI = homepo.getBtchili();
                Constant.ADDRESS_BTT = homepo.getBtt();
                Constant.ADDRESS_CILIHAI = homepo.getCilihai();
                Constant.ADDRESS_CLTT = homepo.getCltt();

                Constant.ADDRESS_ECLZZ = homepo.getEclzz();
                Constant.ADDRESS_ZOOQLE = homepo.getZoogle();
                Constant.ADDRESS_ZHONGZISOU = homepo.getZhongzisou();
                Constant.ADDRESS_BTFOX = homepo.getBtfox();
                Constant.ADDRESS_BTHAHA = homepo.getBthaha();

                Constant.ADDRESS_CLP = homepo.getClp();
                Constant.ADDRESS_CLM = homepo.getClm();

            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        fabFeedback = findViewById(R.id.feedback);
        fabFeedback.setOnClickListener(this);

        // The version check and notice text run only with config present and only when
        // CommUtil.isgoogle is false.
        if (homepo!=null){
            notice = findViewById(R.id.notice);
            if (!CommUtil.isgoogle) {
                shownewversion(homepo.getVersion());
                notice.setText(homepo.getNotice());
            }
        }

        // Loads the suggestion list before the search bar is wired, since its focus and query
        // listeners read from DataHelper.
        DataHelper.initSuggestionList(this);
        //动态获取存储权限
        if (AndroidUtils.isMOrHigher()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL);
            }
        }

        notice = findViewById(R.id.notice);
        adtitle = findViewById(R.id.adtitle);
        clear = findViewById(R.id.clear);
        set = findViewById(R.id.setting);
        adopen = findViewById(R.id.open);
        fengge = findViewById(R.id.fengge);
         mSearchView = findViewById(R.id.floating_search_view);
         card3 = findViewById(R.id.cv_cardview3);
        // The listener is registered before the saved style is restored, so the check call below
        // fires it and writes the same value back to SharePersistent.
        fengge.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.jdstyle) {
                    checkstyle = 2;
                    SharePersistent.getInstance().updateFengge(MainActivity.this,2);

                } else if (checkedId == R.id.newstyle) {
                    checkstyle = 1;
                    SharePersistent.getInstance().updateFengge(MainActivity.this,1);
                }

            }
        });
        // Any stored value other than 1 falls back to style 2 (jdstyle).
        if (SharePersistent.getInstance().getFengge(this)==1){
            checkstyle = 1;
            fengge.check(R.id.newstyle);
        }else {
            checkstyle = 2;
            fengge.check(R.id.jdstyle);
        }


        mSearchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                // The menu's search action saves a non-empty query as a suggestion before
                // searching, the same as pressing search on the keyboard.
                if (item.getItemId() == R.id.action_search) {
                    String query = mSearchView.getQuery();
                    if (!StringUtils.isEmpty(query)) {
                        DataHelper.saveSuggestion(MainActivity.this,query);
                        searchfunction(query);
                    }
                }
            }
        });


        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opensetting();

            }
        });
        adopen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openali();

            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareMe();
            }
        });


        // CommUtil.HONGBAOOPEN was filled from homepo above; without config it keeps whatever
        // value CommUtil already held.
        if (CommUtil.HONGBAOOPEN){
            card3.setVisibility(View.VISIBLE);
            adtitle.setText(CommUtil.HONGBAOSTR);
        }else {
            card3.setVisibility(View.GONE);
        }

        setupSearchBar();


    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer is closed before the item is handled, and returning true keeps the item shown
        // as selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        // Handle navigation item clicks here.
        switch (item.getItemId()) {
            case R.id.nav_clear:
                clear();
                break;
            case R.id.nav_rate:
                rateMe();
                break;
            case R.id.nav_share:
               ShareMe();
                break;

        }

        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length != 1
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    MyToast.showError(this, "拒绝授权可能导致部分功能无法使用");
                }
            }
            return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Called from the download thread; posts a 1004 update on each 1000th chunk and also on each
     * chunk that reports 100, so the bar ends on 100 even when the count never reaches 1000.
     */
    public void percentapkcallback(final int percent) {
        progressTick++;
        if (progressTick == 1000) {
            Message message = new Message();
            message.what = 1004;
            message.arg1 = percent;
            handler.sendMessage(message);
            progressTick = 0;
        }
        if (percent == 100) {
            Message message = new Message();
            message.what = 1004;
            message.arg1 = percent;
            handler.sendMessage(message);

        }
    }


        /**
         * Opens the market: URI for this package; ActivityNotFoundException is caught and logged
         * when no app on the device handles that scheme.
         */
        public void rateMe() {
            try {
                String pkg = getPackageName();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }



    /**
     * Clears search focus first so the suggestion panel closes, then opens SearchActivity with the
     * query in the "keyword" extra and a fade transition.
     */
    void searchfunction(final String keyword) {
        if (mSearchView != null) {
            mSearchView.clearSearchFocus();
        }

        Intent intent = new Intent(MainActivity.this , SearchActivity.class);
        intent.putExtra("keyword",keyword);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }//方法结束

    private void setupSearchBar() {



        mSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, final String newQuery) {
                // Only a change from some text to no text empties the list; every other change,
                // including typing, asks DataHelper for up to 5 matches after the 250 ms delay.
                if (!oldQuery.equals("") && newQuery.equals("")) {
                    mSearchView.clearSuggestions();
                } else {
                    //simulates a query call to a data source
                    //with a new query.
                    DataHelper.findSuggestions(MainActivity.this, newQuery, 5,
                            FIND_SUGGESTION_SIMULATED_DELAY, new DataHelper.OnFindSuggestionsListener() {

                                @Override
                                public void onResults(List<ColorSuggestion> results) {

                                    // A null result leaves the suggestions already shown in place.
                                    if(results!=null) {
                                    //this will swap the data and
                                    //render the collapse/expand animations as necessary
                                    mSearchView.swapSuggestions(results);
                                }
                                }
                            });
                }
            }
        });

        mSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(final SearchSuggestion searchSuggestion) {

                // A picked suggestion is searched as-is and not saved again; a typed query is
                // saved first and skipped when empty.
                mLastQuery  = searchSuggestion.getBody();
                searchfunction(mLastQuery);
            }

            @Override
            public void onSearchAction(String query) {

                mLastQuery  = query;
                if (!StringUtils.isEmpty(mLastQuery)) {
                    DataHelper.saveSuggestion(MainActivity.this, mLastQuery);
                    searchfunction(mLastQuery);
                }
            }
        });


        mSearchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {

                //show suggestions when search bar gains focus (typically history suggestions)
                mSearchView.swapSuggestions(DataHelper.getHistory(MainActivity.this, 5));
            }

            @Override
            public void onFocusCleared() {

            }
        });




        //use this listener to listen to menu clicks when app:floatingSearch_leftAction="showHome"
        mSearchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {

            }
        });

        /*
         * Here you have access to the left icon and the text of a given suggestion
         * item after as it is bound to the suggestion list. You can utilize this
         * callback to change some properties of the left icon and the text. For example, you
         * can load the left icon images using your favorite image loading library, or change text color.
         *
         *
         * Important:
         * Keep in mind that the suggestion list is a RecyclerView, so views are reused for different
         * items in the list.
         */
        mSearchView.setOnBindSuggestionCallback(new SearchSuggestionsAdapter.OnBindSuggestionCallback() {
            @Override
            public void onBindSuggestion(View suggestionView, ImageView leftIcon,
                                         TextView textView, SearchSuggestion item, int itemPosition) {
                // Views are recycled, so both branches below set the icon and alpha explicitly;
                // otherwise a history icon could linger on a non-history row.
                ColorSuggestion colorSuggestion = (ColorSuggestion) item;

                String textColor = mIsDarkSearchTheme ? "#ffffff" : "#000000";
                String textLight = mIsDarkSearchTheme ? "#bfbfbf" : "#787878";

                if(colorSuggestion.getIsHistory()) {
                    leftIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_history_black_24dp, null));

                    Util.setIconColor(leftIcon, Color.parseColor(textColor));
                    leftIcon.setAlpha(.36f);
                } else {
                    leftIcon.setAlpha(0.0f);
                    leftIcon.setImageDrawable(null);
                }

                textView.setTextColor(Color.parseColor(textColor));
                // the query is highlighted as literal text, not as a regular expression
                String text = colorSuggestion.getBody()
                        .replaceFirst(Pattern.quote(mSearchView.getQuery()), Matcher.quoteReplacement("<font color=\"" + textLight + "\">" + mSearchView.getQuery() + "</font>"));
                textView.setText(Html.fromHtml(text));
            }

        });
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * NEW_TASK makes EngineSettingActivity start in a new task rather than stacking in this one.
     */
    private void opensetting(){
        Intent intent = new Intent(MainActivity.this, EngineSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Calls bannerclick and then opens CommUtil.ADURL with any app that handles VIEW for that URI.
     */
    private void openxiaomi(){
        bannerclick();
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        it.setData(Uri.parse(CommUtil.ADURL));
        startActivity(it);


    }

 /**
  * Copies the prepared text to the clipboard first, then launches another app's launcher activity
  * by explicit component name; any launch exception is logged and shown as an error toast.
  */
 private void openali(){
        copyFromText();
		Intent it = new Intent();
		ComponentName cn = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin");
		it.setAction(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setComponent(cn);
		try {
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();

            MyToast.showError(this, "未安装支付宝或版本过低,请手动打开支付宝客户端");
		}
	}

    /**
     * Puts a fixed plain-text clip labelled "ali" on the system clipboard and confirms with a
     * toast.
     */
    private void copyFromText(){
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("ali", "YOUR_ALIPAY_CODE");
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
        MyToast.showSuccess(this,getString(R.string.copyied));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes the running subscriptions but leaves the container usable.
        disposables.clear();
    }

    private void bannerclick(){
    }

}
