/*
 * Gates Android log output under one fixed tag behind a static switch that starts off; only error
 * and warn honour the switch.
 */
package cn.jiguang.plugins.verification.common;

import android.util.Log;

public class Logger {
    private static final String TAG = "RN-JVerification";
    private static boolean enabled = false;

    /**
     * The change itself is always logged at debug level, even when logging is being turned off.
     */
    public static void setEnabled(boolean enable) {
        Log.d(TAG, "setLoggerEnable:" + enable);
        Logger.enabled = enable;
    }

    public static void error(String log) {
        if (Logger.enabled) {
            Log.e(TAG, log);
        }
    }

    public static void warn(String log) {
        if (Logger.enabled) {
            Log.w(TAG, log);
        }
    }
}
