package logupload;

import android.content.Context;

/**
 * The encrypted log cache: one string in SharedPreferences, replaced on each write. Never throws;
 * a failed read gives "".
 */
class LogCache {
    private static final String PREFS = "logupload";
    private static final String KEY = "cache";

    static String read(Context context) {
        try {
            return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    static void write(Context context, String value) {
        try {
            // apply writes to disk later, but a read right after still sees the new value from
            // memory.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
