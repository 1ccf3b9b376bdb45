package f.a.a.a.d;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import standin.StandInApps;
import standin.StandInDevice;

/**
 * Stand-in for the CM sign-in SDK client: getPhoneInfo (r), getToken (w) and loginAuth (t) answer
 * on the calling thread, computed from the app's credentials and the SIM's number (no network).
 * Unknown credentials give 103119, a SIM without a number gives 102101.
 */
public class a {
    private static a instance;
    private static boolean debug;
    private final Context context;
    /** Pre-login ticket from r, cleared by k. */
    private String scrip;
    private boolean prepared;
    private boolean flag;

    private a(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized a o(Context context) {
        if (instance == null) {
            instance = new a(context);
        }
        return instance;
    }

    public static void A(boolean debugMode) {
        debug = debugMode;
    }

    public void k() {
        scrip = null;
    }

    public Object p(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        JSONObject info = new JSONObject();
        try {
            info.put("operatortype", tm.getSimOperator());
            info.put("networktype", tm.getNetworkType());
            info.put("prepared", prepared);
            info.put("flag", flag);
        } catch (JSONException e) {
            Log.w("CmSdk", e);
        }
        return info;
    }

    public void y() {
        prepared = true;
    }

    public void z(boolean flag) {
        this.flag = flag;
    }

    public void r(String appId, String appKey, e_2 callback) {
        JSONObject json = check(appId, appKey);
        if (json == null) {
            String number = StandInDevice.number(context);
            scrip = StandInDevice.code(appKey, appId + "|" + number + "|" + System.currentTimeMillis());
            json = result(103000, "true");
            put(json, "securityphone", StandInApps.mask(number));
        }
        answer(callback, json);
    }

    public void w(String appId, String appKey, e_2 callback) {
        answer(callback, token(appId, appKey));
    }

    public void t(String appId, String appKey, e_2 callback) {
        answer(callback, token(appId, appKey));
    }

    private JSONObject token(String appId, String appKey) {
        JSONObject json = check(appId, appKey);
        if (json == null) {
            String number = StandInDevice.number(context);
            json = result(103000, "success");
            put(json, "token", StandInDevice.code(appKey, appId + "|" + number + "|" + scrip + "|" + System.nanoTime()));
            put(json, "traceId", UUID.randomUUID().toString());
            put(json, "authType", scrip == null ? "direct" : "prelogin");
        }
        return json;
    }

    /** Null when the credentials and the SIM allow an answer, else the failure answer. */
    private JSONObject check(String appId, String appKey) {
        if (!StandInApps.CM_APP_ID.equals(appId) || !StandInApps.CM_APP_KEY.equals(appKey)) {
            return result(103119, "appid or appkey invalid");
        }
        if (TextUtils.isEmpty(StandInDevice.number(context))) {
            return result(102101, "no number on this SIM");
        }
        return null;
    }

    private static JSONObject result(int code, String desc) {
        JSONObject json = new JSONObject();
        put(json, "resultCode", code);
        put(json, "desc", desc);
        put(json, "resultDesc", desc);
        return json;
    }

    private static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(e_2 callback, JSONObject json) {
        if (debug) {
            Log.d("CmSdk", json.toString());
        }
        callback.a(json.optInt("resultCode"), json);
    }
}
