/*
 * Stores the search record list as one JSON string under the searchrecord key of SharePersistent's
 * general file, using Gson in both directions.
 */
package com.ralvanix.search.util;

import android.content.Context;

import com.ralvanix.search.po.SearchRecordPO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class SearchRecordUtil {
    public static void saveRecord(Context ctx, List<SearchRecordPO> record) {
        // A null or empty list is not written, so the previously stored record is left in place.
        if (record != null && record.size() > 0) {
            Gson gson = new Gson();
            String recordjson = gson.toJson(record);
            SharePersistent.getInstance().put(ctx, "searchrecord", recordjson);
        }
    }
    public static List<SearchRecordPO> getRecord(Context ctx) {
        String recordjson = SharePersistent.getInstance().get(ctx, "searchrecord");
        // Returns null, not an empty list, when nothing is stored, because get falls back to ""
        // for a missing key.
        if (!StringUtils.isEmpty(recordjson)) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<SearchRecordPO>>() {
            }.getType();
            return gson.fromJson(recordjson, type);
        }
        return null;
    }

    public static void clearRecord(Context ctx) {
        // clear(ctx, key) empties the whole general file, so this also removes every other value
        // saved there through put.
        SharePersistent.getInstance().clear(ctx, "searchrecord");
    }
}
