/*
 * Static helpers that read SIM, mobile-data and connectivity state from TelephonyManager and
 * ConnectivityManager, plus the process name and an MD5 of the signing certificate. Some reads
 * catch exceptions and fall back to a caller's default, to 0 or to an empty string; hasSimCard,
 * the connectivity checks, getProcessName and hasActivityResolves do not catch.
 * isMobileNetworkAvailable only delegates to isMobileDataEnabled, so both answer the same
 * question.
 */
package cn.jiguang.verifysdk.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Telephony, connectivity and package helpers.
 */
public class NetworkUtil {
    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = telephony(context);
        // Only SIM_STATE_READY counts: absent, locked or not-ready SIMs all give false, as does a
        // missing TelephonyManager.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isAirplaneMode(Context context) {
        // A missing setting reads as 0, which means airplane mode is off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** SIM ready and mobile data switched on; def when the state cannot be read. */
    public static boolean isMobileDataEnabled(Context context, boolean def) {
        try {
            // With no TelephonyManager, hasSimCard is false and the result is false, not def; def
            // comes back only when a call throws, for example a SecurityException from
            // isDataEnabled.
            return hasSimCard(context) && telephony(context).isDataEnabled();
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean isMobileNetworkAvailable(Context context, boolean def) {
        return isMobileDataEnabled(context, def);
    }

    /** 0 unknown, 2/3/4/5 for 2G/3G/4G/5G. */
    public static int getNetworkType(Context context) {
        int type;
        try {
            // A null manager or a SecurityException from getDataNetworkType ends in the catch and
            // gives 0.
            type = telephony(context).getDataNetworkType();
        } catch (Exception e) {
            return 0;
        }
        // Maps radio technologies to generations: for example, NETWORK_TYPE_HSPAP falls in group
        // 3, IWLAN counts as 4, and anything unlisted, including NETWORK_TYPE_UNKNOWN, gives 0.
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS: case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA: case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN: case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS: case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A: case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA: case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA: case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP: case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE: case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 0;
        }
    }

    public static boolean isWifiConnected(Context context) {
        // Checks the Wi-Fi network itself, which can be connected even when it is not the active
        // network.
        NetworkInfo info = connectivity(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = connectivity(context).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isActiveNetworkMobile(Context context) {
        // Looks only at the active network's type; whether it is connected is answered by
        // isNetworkAvailable.
        NetworkInfo info = connectivity(context).getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean hasActivityResolves(Context context, Class<?> activity) {
        // An explicit intent for the class resolves only when that activity is declared for this
        // package, so an empty list means it is missing from the manifest.
        return !context.getPackageManager().queryIntentActivities(new Intent(context, activity), 0).isEmpty();
    }

    public static String getProcessName(Context context) {
        // API 28 added Application.getProcessName, which needs no service lookup; older releases
        // scan the running processes for this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                if (p.pid == Process.myPid()) {
                    return p.processName;
                }
            }
        }
        // Null when the activity service or its process list is unavailable, or when no entry
        // matches this pid.
        return null;
    }

    /** The SIM's MCC-MNC, or def. */
    public static String getSimInfo(Context context, String def) {
        TelephonyManager tm = telephony(context);
        String op = tm == null ? null : tm.getSimOperator();
        // An empty operator string, as with no SIM inserted, also falls back to def.
        return StringUtil.isEmpty(op) ? def : op;
    }

    /** MD5 of the app's first signing certificate, or "" when there is none. */
    @SuppressWarnings("deprecation")
    public static String getAppSign(Context context) {
        try {
            android.content.pm.Signature[] signs = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first signer counts; toCharsString gives the certificate's hex form, and
            // that text is hashed with StringUtil.md5.
            return signs == null || signs.length == 0 ? "" : StringUtil.md5(signs[0].toCharsString());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The cast passes null through, so callers must handle a missing service themselves.
     */
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
