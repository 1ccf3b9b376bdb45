package cn.jiguang.verifysdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jiguang.verifysdk.cache.CacheManager;
import cn.jiguang.verifysdk.util.Logger;

import org.json.JSONObject;

/**
 * Keeps the config cache and its last fetch time in the CacheManager store, and takes stat records
 * (written to the debug log; there is no stat server).
 */
public class StatUploader {
    private static final String KEY_CONFIG = "config", KEY_FETCH_TIME = "config_fetch_time";

    /**
     * Initialises CacheManager only while it has no prefs, so calling start again keeps the store
     * that is already open.
     */
    public static void start(Context context) {
        if (CacheManager.getInstance().getPrefs() == null) {
            CacheManager.getInstance().init(context);
        }
        Logger.debug("StatUploader", "stat upload started");
    }

    /** Drops what belongs to the previous appKey: the cached config and its fetch time. */
    public static void clear(Context context) {
        // Unlike start, this re-inits CacheManager every time, without first checking getPrefs.
        CacheManager.getInstance().init(context);
        CacheManager.getInstance().getPrefs().edit().remove(KEY_CONFIG).remove(KEY_FETCH_TIME).apply();
    }

    /**
     * def comes back both when the store is not initialised and when no fetch was ever marked.
     */
    public static long getLastFetchTime(long def) {
        SharedPreferences prefs = CacheManager.getInstance().getPrefs();
        return prefs == null ? def : prefs.getLong(KEY_FETCH_TIME, def);
    }

    public static void markFetched() {
        SharedPreferences prefs = CacheManager.getInstance().getPrefs();
        if (prefs != null) {
            // Wall-clock time in ms. When the store is not initialised, the mark is dropped
            // without a trace.
            prefs.edit().putLong(KEY_FETCH_TIME, System.currentTimeMillis()).apply();
        }
    }

    public static void saveConfig(String config) {
        SharedPreferences prefs = CacheManager.getInstance().getPrefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_CONFIG, config).apply();
        }
    }

    public static String getConfig(String def) {
        SharedPreferences prefs = CacheManager.getInstance().getPrefs();
        return prefs == null ? def : prefs.getString(KEY_CONFIG, def);
    }

    /**
     * Nothing is stored or sent: the record reaches only the debug log, so it is lost when
     * Logger.debugMode is off.
     */
    public static void record(Context context, JSONObject stat) {
        Logger.debug("StatUploader", "stat " + stat);
    }
}
