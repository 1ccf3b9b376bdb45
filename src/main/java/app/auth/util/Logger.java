package app.auth.util;

import android.util.Log;

/**
 * Log日志
 */
public class Logger {

    private static boolean enabled = true;

    public static void logInfo(String info) {
        if (enabled) Log.i("uniaccount", " " + info);
    }

    // 开关设置
    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    //错误日志的打印
    public static void logError(String errorMsg) {
        if (enabled) Log.e("uniaccount", " " + errorMsg);
    }
}
