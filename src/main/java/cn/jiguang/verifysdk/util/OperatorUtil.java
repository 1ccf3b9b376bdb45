/*
 * Reads the SIM's MCC-MNC and matches it as an exact string against three fixed code lists,
 * returning the list's label; a missing manager, a null operator or any unlisted code gives null.
 */
package cn.jiguang.verifysdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Operator of the SIM from its MCC-MNC: "CM", "CU", "CT", or null.
 */
public class OperatorUtil {
    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return null;
        }
        // An empty string or a code of a different length matches no case and falls to the
        // default.
        switch (op) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "CM";
            case "46001": case "46006": case "46009":
                return "CU";
            case "46003": case "46005": case "46011":
                return "CT";
            default:
                return null;
        }
    }
}
