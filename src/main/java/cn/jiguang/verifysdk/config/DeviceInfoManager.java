/*
 * Stores a few per-app settings in a private SharedPreferences file named VERIFY_SP, behind a
 * lazily created singleton: the last app key, whether mobile data is allowed, and an SDK type
 * string. Every accessor goes through getPrefs, which opens the file from the first context it
 * receives and reuses it afterwards.
 */
package cn.jiguang.verifysdk.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地 SharedPreferences 缓存管理
 */
public class DeviceInfoManager {
    // single instance
    private static volatile DeviceInfoManager instance;
    private SharedPreferences prefs = null;

    private static final String KEY_LAST_APPKEY = "last_app_key";
    private static final String KEY_SP_NAME = "VERIFY_SP";
    private static final String KEY_MOBILE_DATA_ALLOW = "mobile_data_allow";



    public static DeviceInfoManager getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoManager.class) {
                if (instance == null) {
                    instance = new DeviceInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call's context is used; once prefs is set, later contexts are ignored. That
     * first call must pass a non-null context.
     */
    private SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            synchronized (DeviceInfoManager.class) {
                if (prefs == null) {
                    prefs = context.getSharedPreferences(KEY_SP_NAME, Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public String getLastAppKey(Context context) {
        // Returns an empty string when no key has been stored, or after clearAll.
        return getPrefs(context).getString(KEY_LAST_APPKEY, "");
    }

    public void setLastAppKey(Context context, String appKey) {
        // apply() updates the in-memory values at once and writes to disk asynchronously, so a
        // read right after this sees the new value.
        getPrefs(context).edit().putString(KEY_LAST_APPKEY, appKey).apply();
    }

    public void setMobileDataAllow(Context context, boolean isAllow) {
        getPrefs(context).edit().putBoolean(KEY_MOBILE_DATA_ALLOW, isAllow).apply();
    }

    public void clearAll(Context context) {
        // Removes every key in the file, so mobile data access falls back to false and both
        // strings fall back to empty.
        getPrefs(context).edit().clear().apply();
    }


    private static final String KEY_SDK_TYPE  = "sdk_type_value";

    public void setSdkType(Context context, String sdkType) {
        getPrefs(context).edit().putString(KEY_SDK_TYPE, sdkType).apply();
    }

    public boolean isMobileDataAllowed(Context context) {
        // Defaults to false, so mobile data stays off until setMobileDataAllow(true) is called.
        return getPrefs(context).getBoolean(KEY_MOBILE_DATA_ALLOW, false);
    }

    public String getSdkType(Context context) {
        return getPrefs(context).getString(KEY_SDK_TYPE, "");
    }
}
