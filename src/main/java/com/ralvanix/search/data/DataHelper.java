package com.ralvanix.search.data;

import android.content.Context;
import android.widget.Filter;

import com.ralvanix.search.po.SearchRecordPO;
import com.ralvanix.search.util.SearchRecordUtil;
import com.ralsalor.pocketbox.data.ColorWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * search helper
 */
public class DataHelper {

    /**
     * One static list is shared by all callers; findSuggestions reads it from the Filter worker
     * thread while the main thread may change it, so every change makes a new copy.
     */
    private static List<ColorSuggestion> sColorSuggestions = new CopyOnWriteArrayList<>();

    /**
     * init the suggestions from the saved records
     */
    public static void initSuggestionList(Context context) {
        // This appends to whatever is already in memory and does not clear it first.
        List<SearchRecordPO> list = SearchRecordUtil.getRecord(context);
        if (list != null && list.size() > 0) {
            for (SearchRecordPO searchRecordPO : list) {
                sColorSuggestions.add(new ColorSuggestion(searchRecordPO.getKeyword()));
            }
        }

    }

    /**
     * save suggestions
     */
    public static void saveSuggestion(Context context, String keyword) {
        // The newest keyword goes to the front; duplicates are kept.
        sColorSuggestions.add(0, new ColorSuggestion(keyword));
        // Only the five newest are kept, in memory as in the saved records; the oldest go.
        while (sColorSuggestions.size() > 5) {
            sColorSuggestions.remove(5);
        }

        List<SearchRecordPO> list = new ArrayList<>();
        // Saved newest first, in memory order, so a restart restores the same order.
        for (ColorSuggestion colorSuggestion : sColorSuggestions) {
            SearchRecordPO searchRecordPO = new SearchRecordPO();
            searchRecordPO.setKeyword(colorSuggestion.getBody());
            list.add(searchRecordPO);
        }
        SearchRecordUtil.saveRecord(context, list);
    }

    /**
     * get history list
     */
    public static List<ColorSuggestion> getHistory(Context context, int count) {
        List<ColorSuggestion> suggestionList = new ArrayList<>();
        ColorSuggestion suggestion;
        // The suggestion objects are shared, so marking them as history here also affects later
        // filtering. A count of 0 or less never matches, so every entry is returned.
        for (int i = 0; i < sColorSuggestions.size(); i++) {
            suggestion = sColorSuggestions.get(i);
            suggestion.setIsHistory(true);
            suggestionList.add(suggestion);
            if (suggestionList.size() == count) {
                break;
            }
        }
        return suggestionList;
    }

    public static void resetSuggestionsHistory() {
        for (ColorSuggestion colorSuggestion : sColorSuggestions) {
            colorSuggestion.setIsHistory(false);
        }
    }

    /**
     * clear all
     */
    public static void clearhistory(){
        // This clears only the in-memory list; the saved records are untouched.
        sColorSuggestions.clear();
    }


    /**
     * find the suggestions
     */
    public static void findSuggestions(Context context, String query, final int limit, final long simulatedDelay, final OnFindSuggestionsListener listener) {
        // Filter runs performFiltering on a worker thread and publishes results on the main thread
        new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                //simulates a query call with a delay
                try {
                    // The delay is in milliseconds on the worker thread. An interrupt is logged
                    // and filtering continues.
                    Thread.sleep(simulatedDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The history flags set by getHistory are cleared on every suggestion before
                // sorting.
                resetSuggestionsHistory();
                List<ColorSuggestion> suggestionList = new ArrayList<>();
                // A null or empty query returns no suggestions rather than all of them.
                if (!(query == null || query.length() == 0)) {
                    for (ColorSuggestion suggestion : sColorSuggestions) {
                        // This is a case-insensitive prefix match, so "ab" matches "ABC". A limit
                        // of -1 means no limit.
                        if (suggestion.getBody().toUpperCase()
                                .startsWith(query.toString().toUpperCase())) {
                            suggestionList.add(suggestion);
                            if (limit != -1 && suggestionList.size() == limit) {
                                break;
                            }
                        }
                    }
                }


                FilterResults results = new FilterResults();
                // Collections.sort is stable, so entries that compare equal keep their list order.
                Collections.sort(suggestionList, new Comparator<ColorSuggestion>() {
                    @Override
                    public int compare(ColorSuggestion lhs, ColorSuggestion rhs) {
                        return lhs.getIsHistory() ? -1 : 0;
                    }
                });
                results.values = suggestionList;
                results.count = suggestionList.size();

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Results arrive on the main thread; a null listener simply drops them.
                if (listener != null) {
                    listener.onResults((List<ColorSuggestion>) results.values);
                }
            }
        }.filter(query);
    }

    public interface OnFindSuggestionsListener {
        void onResults(List<ColorSuggestion> results);
    }

    public interface OnFindColorsListener {
        void onResults(List<ColorWrapper> results);
    }

}
