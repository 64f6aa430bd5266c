/*
 * Runs the app under Robolectric as a manual launcher. It starts StubSites and points
 * CommUtil.SERVERURI at them, then launches MainActivity through a launcher intent and saves a
 * screenshot. When -Dkeyword is given, it types the keyword, presses Enter and builds
 * SearchActivity from the recorded intent. It then polls until the result list shows rows or 20
 * seconds pass, takes a second screenshot and prints each visible row's title.
 */
package com.ralvanix.search;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvanix.search.util.CommUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubsites.StubSites;

/**
 * The start launcher (README): Robolectric hosts the app. It starts the stand-in sites, launches
 * MainActivity as the launcher does and, given -Dkeyword, searches it through the search bar;
 * it writes screenshots to target/start/ and prints the titles of the tab it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Run by JUnit through the Robolectric runner like any test.
     */
    @Test
    public void start() throws Exception {
        // Set before the activity is built, so code reading CommUtil.SERVERURI sees the sites
        // started here.
        CommUtil.SERVERURI = StubSites.start().base();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.ralvanix.search", MainActivity.class.getName());
        // visible() attaches the window so views get a real size. The screenshot needs that,
        // because a zero-size bitmap cannot be created.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
        screenshot(main, "main");
        String keyword = System.getProperty("keyword", "");
        // Without a keyword only the main-screen screenshot is taken.
        if (keyword.isEmpty()) {
            return;
        }
        EditText input = main.findViewById(R.id.search_bar_text);
        input.requestFocus();
        input.setText(keyword);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Runs the tasks posted by the key handling, so the start of SearchActivity gets recorded.
        ShadowLooper.idleMainLooper();
        // Robolectric only records the intent, so the next activity is built from it here.
        Intent started = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().visible().get();
        RecyclerView list = null;
        long end = System.currentTimeMillis() + 20000;
        // Each pass sleeps 100 ms and then idles the main looper, so results posted back from
        // background work reach the list.
        while (true) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            list = search.findViewById(R.id.swipe_target);
            // Stops at the first row or at the deadline. After a timeout the list may be empty and
            // only the header line is printed.
            if ((list != null && list.getChildCount() > 0) || System.currentTimeMillis() > end) {
                break;
            }
        }
        screenshot(search, "search");
        System.out.println("Results for \"" + keyword + "\":");
        // Only laid-out child rows are printed, not every item the adapter holds.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.magnetinfo);
            System.out.println("  " + title.getText());
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // Sized from the root view. For PNG the quality argument of 100 is ignored because the
        // format is lossless.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        // Creates target/start under the working directory when missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
