package cn.jiguang.verifysdk.report;

import cn.jiguang.verifysdk.util.Logger;

import java.util.Arrays;

/**
 * Numbered diagnostic trace (1xxx init, 2xxx checks, 5xxx config, 6xxx Wi-Fi, 7xxx environment),
 * written to the debug log.
 */
public class StatReporter {
    public static void report(int code, String desc, Object... values) {
        // Only writes a debug log line. Example: report(1001, "x") gives "1001 x"; values add a
        // bracketed list.
        Logger.debug("StatReporter", code + " " + desc + (values.length > 0 ? " " + Arrays.toString(values) : ""));
    }

    public static void reportInit(int code, String desc) {
        report(code, desc);
    }

    public static void reportCheck(int code, String desc) {
        report(code, desc);
    }

    public static void reportConfig(int code, String desc) {
        report(code, desc);
    }

    public static void reportEnv(int code, String desc, Object value) {
        // A single value prints in brackets, for example [true].
        report(code, desc, value);
    }

    public static void reportWifi(int code, String desc, Object... values) {
        // The array is passed on as the varargs itself, so its elements print as one flat list.
        report(code, desc, values);
    }
}
