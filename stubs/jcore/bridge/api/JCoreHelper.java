package jcore.bridge.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Stand-in for the JCore bridge: the appKey comes from the manifest meta-data JPUSH_APPKEY, the device
 * id from ANDROID_ID, the uid is 0.
 */
public class JCoreHelper {
    private static volatile String appKey;
    private static volatile boolean debug;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    /** True when the manifest names an appKey. */
    public static boolean init(Context context, boolean report) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            appKey = meta == null ? null : meta.getString("JPUSH_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            appKey = null;
        }
        return appKey != null && !appKey.isEmpty();
    }

    public static String getAppKey() {
        return appKey;
    }

    public static long getUid() {
        return 0;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void onInitDone(Context context) {
        if (debug) {
            android.util.Log.d("JCoreHelper", "init done for " + appKey);
        }
    }
}
