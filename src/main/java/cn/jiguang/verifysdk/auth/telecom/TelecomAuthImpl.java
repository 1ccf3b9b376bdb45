/*
 * Adapts the provider returned by f.b.a.a.a() to the AuthProvider contract. preGetPhoneInfo passes
 * context, appId and a callback to its b method, and caches the code and number the callback
 * delivers, or clears them on failure. login makes no request: it replays the cached pair to its
 * listener. getToken only logs, and both credential setters keep just the appId.
 */
package cn.jiguang.verifysdk.auth.telecom;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.verifysdk.auth.AuthListener;
import cn.jiguang.verifysdk.auth.AuthProvider;
import cn.jiguang.verifysdk.util.Logger;

public class TelecomAuthImpl extends AuthProvider {
    private static volatile AuthProvider instance;
    private static final String carrierName = AuthProvider.OPERATOR_CT3;
    private String appId;
    private String accessCode;
    private String phoneNumber;
    private Context context;

    private TelecomAuthImpl(Context context) {
        this.context = context;
    }

    /**
     * While f.b.a.a.a() returns null, nothing is created and null is returned, so callers must
     * handle null and a later call checks again.
     */
    public static AuthProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (TelecomAuthImpl.class) {
                if (instance == null) {
                    if (f.b.a.a.a() == null) {
                        return null;
                    }
                    instance = new TelecomAuthImpl(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void getToken(AuthListener listener) {
        Logger.debug("Ct3AuthImpl", "start ct getToken");
    }

    @Override
    public void setPreLoginCredentials(String appId, String appSecret, int timeout, Bundle extra) {
        this.appId = appId;
        Logger.debug("Ct3AuthImpl", "initLogin :" + appId);
    }

    @Override
    public String getOperatorType() {
        return carrierName;
    }

    @Override
    public void preGetPhoneInfo(AuthListener listener) {
        Logger.debug("Ct3AuthImpl", "preGetPhoneInfo :" + appId);
        f.b.a.a.a().b(context, new f.b.a.b_2() {
            @Override
            public void a() {
                Logger.debug("Ct3AuthImpl", "onGetAccessCodeFail");
                accessCode = null;
                phoneNumber = null;
                // Failure clears the cache, so a login that follows reports 6006; this listener
                // gets 7001 with empty code and number.
                listener.onResult(carrierName, "", 7001, "", 0, "", "", "", "", null);
            }

            @Override
            public void b(String code, String phoneNum) {
                Logger.debug("Ct3AuthImpl", "ct getToken code=" + code + " phoneNum=" + phoneNum);
                accessCode = code;
                phoneNumber = phoneNum;
                // 7000 carries the code and number exactly as delivered, and they are kept for
                // login.
                listener.onResult(carrierName, "", 7000, "", 0, "", code, phoneNum, "", null);
            }
        }, appId, Logger.debugMode);
    }

    @Override
    public void setCredentials(String appId, String appSecret, int timeout, Bundle extra) {
        this.appId = appId;
    }

    @Override
    public void login(AuthListener listener) {
        String code = accessCode;
        String num = phoneNumber;
        Logger.debug("Ct3AuthImpl", "login :" + appId);
        int resultCode = 6000;
        // Only when both values are empty does login report 6006 with an empty number; if either
        // is present the result is 6000, with both passed unchanged.
        if (TextUtils.isEmpty(code) && TextUtils.isEmpty(num)) {
            Logger.warn("Ct3AuthImpl", "ct login exception result invalid");
            resultCode = 6006;
            num = "";
        }
        listener.onResult(carrierName, "", resultCode, "", 0, "", code, num, "", null);
    }
}
