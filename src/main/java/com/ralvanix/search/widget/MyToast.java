/*
 * Shows brief styled toasts through the Toasty library, with one static wrapper per style that
 * builds and immediately shows the toast for the given context and text.
 */
package com.ralvanix.search.widget;

import android.content.Context;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

public class MyToast {
    public static void showSuccess(final Context context, final String msg) {
        // The trailing true turns on Toasty's style icon; the other three methods use the same
        // short duration and icon.
        Toasty.success(context, msg, Toast.LENGTH_SHORT, true).show();
    }

    public static void showInfo(final Context context, final String msg) {
        Toasty.info(context, msg, Toast.LENGTH_SHORT, true).show();
    }

    public static void showWarning(final Context context, final String msg) {
        Toasty.warning(context, msg, Toast.LENGTH_SHORT, true).show();
    }

    public static void showError(final Context context, final String msg) {
        Toasty.error(context, msg, Toast.LENGTH_SHORT, true).show();
    }
}
