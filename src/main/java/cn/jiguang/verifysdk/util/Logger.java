/*
 * Thin static wrappers over android.util.Log; only debug is gated, while info, warn and error
 * always reach Log.
 */
package cn.jiguang.verifysdk.util;

import android.util.Log;

/**
 * The SDK's one logger over android.util.Log; debug prints only when debugMode is on.
 */
public class Logger {
    /**
     * Off by default, so debug output such as StatUploader's and TaskFactory's is dropped until a
     * caller sets this to true.
     */
    public static boolean debugMode = false;

    public static void debug(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * The Throwable overloads pass the stack trace along to Log.
     */
    public static void warnWithCause(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void errorWithCause(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
