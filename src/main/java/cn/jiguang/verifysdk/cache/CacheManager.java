package cn.jiguang.verifysdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the SDK's cache store (SharedPreferences "jv_cache"); init, run in every process, gives it the app context.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    private volatile SharedPreferences prefs;

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("jv_cache", Context.MODE_PRIVATE);
    }

    /** Null until init has run. */
    public SharedPreferences getPrefs() {
        return prefs;
    }
}
