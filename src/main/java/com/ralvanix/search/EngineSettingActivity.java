/*
 * Shows every engine returned by getallengine(true) as a row with its name and a switch. The
 * activity and its adapter share one List: flipping a switch writes the new state into that row's
 * EngineItemPO, then runs a callback that hands the same list to updateengine. Only toggles save;
 * leaving the screen does not. The toolbar's up arrow closes the activity.
 */
package com.ralvanix.search;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvanix.search.po.EngineItemPO;

import java.util.List;

/**
 * 引擎设置: lists every engine with a switch. Each toggle saves the whole list through
 * DeepSearchApplication.updateengine, so SearchActivity shows only the opened engines.
 */
public class EngineSettingActivity extends AppCompatActivity {

    /**
     * The one list the adapter shows and updateengine saves; rows edit its items in place, so the
     * saved list always holds the latest toggles.
     */
    private List<EngineItemPO> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engine_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the title and up arrow are set only when an
        // action bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.lst_engine_setting);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Declared final so the anonymous Runnable below can capture it.
        final DeepSearchApplication app = (DeepSearchApplication) getApplication();
        list = app.getallengine(true);
        RecyclerView enginelist = findViewById(R.id.enginelist);
        enginelist.setLayoutManager(new LinearLayoutManager(this));
        // The Runnable passes the very list object the adapter edits, so each save already
        // includes the toggle that triggered it.
        enginelist.setAdapter(new EngineAdapter(list, new Runnable() {
            @Override
            public void run() {
                app.updateengine(list);
            }
        }));
    }

    static class EngineAdapter extends RecyclerView.Adapter<EngineAdapter.Holder> {

        private final List<EngineItemPO> items;
        private final Runnable onchange;

        EngineAdapter(List<EngineItemPO> items, Runnable onchange) {
            this.items = items;
            this.onchange = onchange;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_engine_setting, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // The listener set below captures this item; rebinding the row replaces that listener,
            // so a toggle always writes to the item the row currently shows.
            final EngineItemPO item = items.get(position);
            holder.name.setText(item.getName());
            // Cleared first so a recycled row does not report the old item's state.
            holder.open.setOnCheckedChangeListener(null);
            holder.open.setChecked(item.isIsopen());
            holder.open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setIsopen(isChecked);
                    onchange.run();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty instead of throwing.
            return items == null ? 0 : items.size();
        }

        /**
         * Holds the row's two views, looked up once per inflated row rather than on every bind.
         */
        static class Holder extends RecyclerView.ViewHolder {
            final TextView name;
            final SwitchCompat open;

            Holder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.enginename);
                open = itemView.findViewById(R.id.engineswitch);
            }
        }
    }
}
