/*
 * Keeps app-wide mutable state in public static fields: a base storage path, several URIs, ad
 * settings, and the hongbao flag and text. It also provides one helper that reads the installed
 * version code from the package manager.
 */
package com.ralvanix.search.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class CommUtil {
    /**
     * 是否谷歌搜索
     */
    public static boolean isgoogle = false;
    /**
     * BASEPATH and BASEFILE are computed once, at class load, from the external storage directory.
     * Only BASEPATH keeps the trailing slash as a string.
     */
    public static String BASEPATH=Environment.getExternalStorageDirectory()+"/deepsearch/";
    public static File BASEFILE=new File(Environment.getExternalStorageDirectory()+"/deepsearch/");
    public static String UPDATEURI="https://downloads.example/update";
    public static String SERVERURI;
    public static String WCWURI="https://downloads.example/wcw";
    public static String WCWBROURI="https://downloads.example/wcw";

    /**
     * 广告文字
     */
    public static String ADSTR = "";
    /**
     * 广告图片
     */
    public static String ADIMG = "";
    /**
     * 点击广告打开链接地址
     */
    public static String ADURL = "";
    /**
     * 是否开启广告
     */
    public static boolean ADOPEN = false;
    /**
     * 广告类型
     */
    public static int ADTYPE = 1;
    /**
     * Like the other ad fields, this is plain static state, so a value assigned at run time is
     * lost when the process ends.
     */
    public static boolean ADINDEXOPEN = false;

    /**
     * 获取版本号   对应版本码
     */
    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup throws NameNotFoundException, so a 0 result means the
        // lookup failed.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String HONGBAOSTR = "";
    public static boolean HONGBAOOPEN=false;
}
