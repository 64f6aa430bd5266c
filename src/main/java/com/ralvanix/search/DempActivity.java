/*
 * Shows a DiaosisouFragment, created from the strings "ipz" and "diaosisou", in the id_content
 * container of the activity_demp layout when the activity is created.
 */
package com.ralvanix.search;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.ralvanix.search.fragment.DiaosisouFragment;

public class DempActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demp);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        DiaosisouFragment fragment = DiaosisouFragment.newInstance("ipz", "diaosisou");
        // Shown at once: the tab loads its first page only when marked visible.
        fragment.setUserVisibleHint(true);
        transaction.add(R.id.id_content, fragment);
        // commit() schedules the transaction, so the fragment attaches after onCreate returns
        // rather than immediately.
        transaction.commit();
    }
}
