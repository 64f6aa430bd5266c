package com.ralvanix.search.util;

import android.os.Build;

import java.io.File;

public class AndroidUtils {
    public static boolean isMOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Makes the download folder and drops an old update APK.
     */
    public static void preparedownloadapk() {
        prepare("1.apk");
    }

    /**
     * Makes the download folder and drops an old doff APK.
     */
    public static void preparedownloaddoffapk() {
        prepare("doff.apk");
    }

    private static void prepare(String name) {
        File dir = new File(CommUtil.BASEPATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File old = new File(dir, name);
        if (old.exists()) {
            old.delete();
        }
    }
}
