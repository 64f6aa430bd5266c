/*
 * Runs each received intent on the IntentService worker thread. It reads the download URL, file
 * name and save directory from the extras and downloads through FileDownloader. When the listener
 * reports a size of 100 or more, it starts installing doff.apk from CommUtil.BASEPATH.
 */
package com.ralvanix.search;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.ralvanix.search.download.DownloadProgressListener;
import com.ralvanix.search.download.FileDownloader;
import com.ralvanix.search.util.CommUtil;
import com.ralvanix.search.util.PackageUtils;

import java.io.File;

public class DownloadService extends IntentService {
    int CORES;

    public DownloadService() {
        super("");
    }

    private void download(final String downloadUrl,String fileName ,final File saveDir) throws Exception {
       FileDownloader loader = null;
            // 使用3个线程下载
            try {
                loader = new FileDownloader(getApplicationContext(), downloadUrl,
                        fileName,saveDir, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
            loader.download(new DownloadProgressListener() {
                @Override
                public void onDownloadSize(final int size) {
                    if (size>=100){
                        prepareInstall();
                    }
                }
            });


    }


    private void prepareInstall() {
        // From Android 7.0 a file URI passed to another app throws, so the installer is given a
        // FileProvider content URI instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            /**安装7.0以后的版本*/
           install(this);
        }else{
            PackageUtils.installNormal(this,new File(CommUtil.BASEPATH, "doff.apk"));
        }
    }

    public void install(final Context context) {

        // The authority string must match a FileProvider declared in the manifest, or
        // getUriForFile throws IllegalArgumentException.
        Uri apkUri = FileProvider.getUriForFile(context, "deepsearch.fileprovider", new File(CommUtil.BASEPATH, "doff.apk"));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the package installer read the content URI, which it could not otherwise open.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);


    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        CORES= Runtime.getRuntime().availableProcessors();

        try {
            // All three extras are required: a missing fileSaveDir makes the File constructor
            // throw NullPointerException, which the catch below only prints.
            download(intent.getStringExtra("downloadUrl"),intent.getStringExtra("filename"),new File(intent.getStringExtra("fileSaveDir")));
        } catch (Exception e) {
            e.printStackTrace();
        }

}}
