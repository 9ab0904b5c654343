package com.talbeno.pocketpill.drugdictionary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;

import org.joda.time.DateTime;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Stored strings (in the "medstac" preferences shared with SharedPrefs), connectivity checks,
 * the search history and small conversions.
 */
public class AppUtils {

    private static final String SEARCH_HISTORY = "search_history";
    private static final String SEARCH_HISTORY_ANALYSIS = "search_history_analysis";

    /**
     * "" when nothing is stored under the key.
     */
    public static String getString(Context context, String key) {
        return SharedPrefs.getString(context, key);
    }

    public static void setString(Context context, String key, String value) {
        SharedPrefs.prefs(context).edit().putString(key, value).apply();
    }

    /**
     * True when a network is connected.
     */
    public static boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isDeviceOnline(Context context) {
        return hasConnection(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return hasConnection(context);
    }

    /**
     * Appends the opened drug (id, name and type only) to the JSON list "search_history", which
     * RecentSearchesFragment shows newest first, and to "search_history_analysis", which
     * BottomBarActivity uploads and then clears.
     */
    public static void persistSearchResult(NamedEntity entity, Context context) {
        NamedEntity item = new NamedEntity();
        item.set_id(entity.get_id());
        item.setName(entity.getName());
        item.setType(entity.getType());

        SharedPreferences prefs = SharedPrefs.prefs(context);
        List<NamedEntity> history = readList(prefs, SEARCH_HISTORY);
        history.add(item);
        List<NamedEntity> analysis = readList(prefs, SEARCH_HISTORY_ANALYSIS);
        analysis.add(item);

        Gson gson = new Gson();
        prefs.edit().putString(SEARCH_HISTORY, gson.toJson(history))
                .putString(SEARCH_HISTORY_ANALYSIS, gson.toJson(analysis)).apply();
    }

    private static List<NamedEntity> readList(SharedPreferences prefs, String key) {
        Type type = new TypeToken<List<NamedEntity>>() {
        }.getType();
        List<NamedEntity> list = new Gson().fromJson(prefs.getString(key, ""), type);
        return list != null ? list : new ArrayList<NamedEntity>();
    }

    public static int convertDpToPixel(int dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dp * (metrics.densityDpi / 160f));
    }

    /**
     * The time of day of the given epoch milliseconds, for example "09:30 AM".
     */
    public static CharSequence getReadableTimeFromLong(long timeInMillis) {
        return new DateTime(timeInMillis).toString("hh:mm a");
    }
}
