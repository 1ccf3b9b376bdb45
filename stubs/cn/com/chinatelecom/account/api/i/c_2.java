package cn.com.chinatelecom.account.api.i;

import android.content.Context;

/**
 * Stand-in for the CT operator SDK's preferences helper: int values in one SharedPreferences file.
 */
public class c_2 {
    private static final String PREFS = "ct_account_api";

    public static void b(Context context, String key, int value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int e(Context context, String key, int def) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, def);
    }
}
