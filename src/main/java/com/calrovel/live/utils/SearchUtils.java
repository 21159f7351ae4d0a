/*
 * Keeps two lists of recent items, search history and browse records, in the search_file
 * preferences file. Each list is stored as one comma-joined string, newest first, and saveRecord
 * grows it to at most ten entries. Clearing writes an empty string, and clearFile wipes both lists
 * at once.
 */
package com.calrovel.live.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class SearchUtils{

    public static final String HISTORY_KEY = "search_history";
    public static final String BROWSE_KEY = "search_browse";
    public static final String FILE_NAME = "search_file";
    /**
     * Records must not contain this separator, because split would break such a record into
     * several entries.
     */
    public static final String SEPARATOR = ",";


    public static void clearHistory(Context context){
        SharedPreferencesTool.putValue(context, FILE_NAME, HISTORY_KEY, "");
    }

    public static void addBrowse(Context context, String record){
        saveRecord(context, BROWSE_KEY, record);
    }

    public static void clearBrowse(Context context){
        SharedPreferencesTool.putValue(context, FILE_NAME, BROWSE_KEY, "");
    }

    public static void addHistory(Context context, String record){
        saveRecord(context, HISTORY_KEY, record);
    }

    /**
     * Empty records and records already stored are ignored. A duplicate must match exactly and is
     * not moved to the front. If ten or more entries are present, the last (oldest) one is cut
     * before the new record is prepended, so ten entries stay ten.
     */
    public static void saveRecord(Context context, String key, String record){
        String results = getRecords(context, key);
        if (TextUtils.isEmpty(record))
            return;
        if (TextUtils.isEmpty(results)){
            SharedPreferencesTool.putValue(context, FILE_NAME, key, record);
        }else{
            String[] recordsArr = results.split(SEPARATOR);
            List<String> recordList = Arrays.asList(recordsArr);
            if (recordList.contains(record)){
                return;
            }else{
                if (recordsArr.length >= 10){
                    // Cutting at the last separator removes only the final entry.
                    results = results.substring(0, results.lastIndexOf(SEPARATOR));
                    results = record + SEPARATOR + results;
                }else{
                    results = record + SEPARATOR + results;
                }
                SharedPreferencesTool.putValue(context, FILE_NAME, key, results);
            }

        }
    }

    public static String getHistory(Context context){
        return getRecords(context, HISTORY_KEY);
    }

    public static String getBrowse(Context context){
        return getRecords(context, BROWSE_KEY);
    }

    private static String getRecords(Context context, String key){
        return SharedPreferencesTool.getString2(context, FILE_NAME, key);
    }

    public static void clearFile(Context context){
        SharedPreferencesTool.clearPreferences(context, FILE_NAME);
    }
}
