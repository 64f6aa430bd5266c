/*
 * Checks the launch path end to end. MainActivity starts from a launcher intent, "ubuntu" is typed
 * and Enter is pressed through the window, and the started intent must name SearchActivity. The
 * activity built from that intent must show the keyword as toolbar title and a fixed number of
 * tabs.
 */
package com.ralvanix.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void searchFromLauncherOpensResultTabs() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.ralvanix.search", MainActivity.class.getName());
        // setup() drives create, start and resume, so the search bar is ready for input.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        EditText input = main.findViewById(R.id.search_bar_text);
        input.requestFocus();
        input.setText("ubuntu");
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Runs the posted work so the start of the next activity is recorded before it is read.
        ShadowLooper.idleMainLooper();

        // Robolectric records started intents instead of starting them, so the next screen is
        // built by hand from this one.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        assertEquals("ubuntu", ((Toolbar) search.findViewById(R.id.toolbar)).getTitle().toString());
        TabLayout tabs = search.findViewById(R.id.tl_indicator);
        // The count must match exactly; any change in how many engine tabs open by default fails
        // this test.
        assertEquals(14, tabs.getTabCount());
    }
}
