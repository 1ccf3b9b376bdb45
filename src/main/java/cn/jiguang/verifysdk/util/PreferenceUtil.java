package cn.jiguang.verifysdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Device ids for the login token: SIM subscriber id, SIM serial and a stored install id; def when unreadable.
 */
public class PreferenceUtil {
    public static String getSimId(Context context, String def) {
        try {
            // Without phone-state permission, the call throws and def comes back. A null id also
            // gives def.
            String id = telephony(context).getSubscriberId();
            return id == null ? def : id;
        } catch (Exception e) {
            return def;
        }
    }

    public static String getCardId(Context context, String def) {
        try {
            String id = telephony(context).getSimSerialNumber();
            return id == null ? def : id;
        } catch (Exception e) {
            return def;
        }
    }

    /** A random id made once and kept in SharedPreferences. */
    public static String getStorageId(Context context, String def) {
        // A null context gives def and creates no id.
        if (context == null) {
            return def;
        }
        SharedPreferences prefs = context.getSharedPreferences("jv_device", Context.MODE_PRIVATE);
        String id = prefs.getString("sd", null);
        // The first id made is stored and returned on every later call until the app's data is
        // cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("sd", id).apply();
        }
        return id;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
