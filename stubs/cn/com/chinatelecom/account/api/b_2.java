package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import standin.StandInApps;
import standin.StandInDevice;

/**
 * Stand-in for the CT pre-login SDK client: c keeps the app's credentials, e answers on the calling
 * thread with {"result":0,"msg":..,"data":{accessCode, number (masked), operatorType, gwAuth,
 * expiredTime}} computed from them and the SIM's number (no network). Unknown credentials give
 * -20005, a SIM without a number gives -8100.
 */
public class b_2 {
    private static final b_2 INSTANCE = new b_2();
    private Context context;
    private String appId;
    private String appSecret;
    private e_2 log;

    public static b_2 a() {
        return INSTANCE;
    }

    public void c(Context context, String appId, String appSecret, e_2 log) {
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
        this.log = log;
    }

    public void e(c_2 config, d_2 callback) {
        JSONObject json = new JSONObject();
        try {
            String number = context == null ? null : StandInDevice.number(context);
            if (!StandInApps.CT_APP_ID.equals(appId) || !StandInApps.CT_APP_SECRET.equals(appSecret)) {
                json.put("result", -20005).put("msg", "appId or appSecret invalid");
            } else if (TextUtils.isEmpty(number)) {
                json.put("result", -8100).put("msg", "no number on this SIM");
            } else {
                String accessCode = StandInDevice.code(appSecret, appId + "|" + number + "|" + System.currentTimeMillis());
                JSONObject data = new JSONObject()
                        .put("accessCode", accessCode)
                        .put("number", StandInApps.mask(number))
                        .put("operatorType", "CT")
                        .put("gwAuth", StandInDevice.code(appSecret, accessCode))
                        .put("expiredTime", 600);
                json.put("result", 0).put("msg", "success").put("data", data);
            }
        } catch (JSONException e) {
            if (log != null) {
                log.a("CtSdk", "build answer failed", e);
            }
        }
        if (log != null) {
            log.b("CtSdk", "preLogin result=" + json.optInt("result") + " timeout=" + config.totalTimeout);
        }
        callback.a(json.toString());
    }
}
