/*
 * Wraps an app.auth.AuthClient so that three AuthProvider calls share one result path: getToken
 * uses requestAuthSecondary, while preGetPhoneInfo and login use requestAuthPrimary. Each call
 * hands the JSON string it receives to parseResult, together with a ResultParseListener that
 * supplies its own log lines and codes (2000/2001, 7000/7001, 6000/6001). Before each request,
 * ensureInit logs the client in once with the stored appId and appSecret, so a credential setter
 * has to run before the first request. getInstance returns null when the client library cannot be
 * loaded.
 */
package cn.jiguang.verifysdk.auth.unicom;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.verifysdk.auth.AuthListener;
import cn.jiguang.verifysdk.auth.AuthProvider;
import cn.jiguang.verifysdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UnicomAuthImpl extends AuthProvider {
    private String appId;
    private String appSecret;
    private int timeout;
    private app.auth.AuthClient sdkClient;
    /**
     * Set after the first ensureInit login and never cleared, so credentials set later are not
     * passed to the client's login again.
     */
    private boolean initialized = false;
    private static volatile AuthProvider instance;
    /**
     * Application context taken in getInstance and used by ensureInit.
     */
    private static Context appContext;

    protected static final String carrierName = AuthProvider.OPERATOR_CU_LEGACY;

    public UnicomAuthImpl() {
    }

    /**
     * If the client class is absent (NoClassDefFoundError) or any other throwable occurs, instance
     * stays null and null is returned; the next call tries again.
     */
    public static AuthProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (UnicomAuthImpl.class) {
                if (instance == null) {
                    try {
                        app.auth.AuthClient sdkClient = app.auth.AuthClient.getInstance();
                        UnicomAuthImpl authImpl = new UnicomAuthImpl();
                        authImpl.sdkClient = sdkClient;
                        appContext = context.getApplicationContext();
                        instance = authImpl;
                    } catch (NoClassDefFoundError e) {
                        Logger.debug("CuAuthImpl", "init Did not find cucc sdk " + carrierName);
                    } catch (Throwable e) {
                        Logger.errorWithCause("CuAuthImpl", "init cucc sdk failed:", e);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Maps the carrier JSON to an internal code and sends exactly one onResult; with a null
     * parseListener it returns without calling the listener at all.
     */
    private void parseResult(String result, AuthListener listener, ResultParseListener parseListener) {
        if (parseListener == null) {
            Logger.warn("CuAuthImpl", "cu parseResult exception : ParseListener is null ");
            return;
        }
        parseListener.onRawResult(result);
        try {
            JSONObject json = new JSONObject(result);
            // A missing resultCode yields -1, which never counts as success.
            int code = json.optInt("resultCode", -1); // 0 表示成功
            String msg = json.optString("resultMsg");
            String traceId = json.optString("traceId");
            JSONObject dataObj = json.optJSONObject("resultData");
            String token = null;
            String phone = null;
            if (dataObj != null) {
                token = dataObj.optString("accessCode");
                phone = dataObj.optString("mobile");
            }
            int innerCode = -1;
            // Success needs code 0 and a non-empty accessCode; example: a result with resultCode 0
            // but no resultData leaves token null and falls through to the message checks.
            if (code == 0 && !TextUtils.isEmpty(token)) {
                innerCode = parseListener.successCode();
            } else if (!TextUtils.isEmpty(msg)) {
                // The two signature or app messages map to 2017 and the free-login message maps to
                // 6006 for every caller, ahead of the caller's fail code.
                if (msg.contains("验签失败") || msg.contains("应用无效")) {
                    innerCode = 2017;
                } else if (msg.contains("免费登陆失败,无法自动获取登陆凭据")) {
                    innerCode = 6006;
                } else {
                    innerCode = parseListener.failCode();
                }
            } else {
                innerCode = parseListener.failCode();
            }
            // The carrier's own code, message and traceId travel alongside the internal code.
            listener.onResult(carrierName, result, innerCode,
                    null, code, msg, token, phone, traceId, null);
            // Reached only after onResult succeeds.
            parseListener.onParsed();
        } catch (JSONException e) {
            parseListener.onError(e);
            int errorCode = parseListener.failCode();
            listener.onResult(carrierName, result, errorCode,
                    "", -1, e.getMessage(), "", "", "", null);
        }
    }

    /**
     * Not synchronized; it runs on the calling thread before each request.
     */
    private void ensureInit() {
        Logger.debug("CuAuthImpl", "init  cu sdk  == init: " + initialized);
        if (!initialized) {
            app.auth.AuthClient.getInstance().login(appContext, appId, appSecret);
            Logger.debug("CuAuthImpl", "init  cu sdk  == appId: " + appId);
            initialized = true;
        }
    }

    @Override
    public Object dispatch(int action, Object param) {
        // The debug flag goes to the client, so param must be a non-null Boolean here; the action
        // is still passed on to the base class.
        if (AuthProvider.ACTION_SET_DEBUG == action) {
            sdkClient.setDebugMode((Boolean) param);
        }
        return super.dispatch(action, param);
    }


    @Override
    public void getToken(final AuthListener listener) {
        Logger.debug("CuAuthImpl", "getToken appId: " + appId);
        ensureInit();
        // timeout comes from the last credential setter, and is 0 if none has run.
        sdkClient.requestAuthSecondary(timeout, new app.auth.ResultListener() {
            @Override
            public void onResult(String result) {
                parseResult(result, listener, new ResultParseListener() {
                    @Override
                    public void onRawResult(String result) {
                        Logger.debug("CuAuthImpl", "cu getToken = " + result);
                    }

                    @Override
                    public void onParsed() {

                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.warn("CuAuthImpl", "cu getAccessCode e: " + e);
                    }

                    @Override
                    public int successCode() {
                        return 2000;
                    }

                    @Override
                    public int failCode() {
                        return 2001;
                    }
                });
            }
        });
    }


    @Override
    public void preGetPhoneInfo(final AuthListener listener) {
        Logger.debug("CuAuthImpl", "preGetPhoneInfo appId: " + appId);
        ensureInit();
        // preGetPhoneInfo and login make the same requestAuthPrimary call and differ only in their
        // codes and log text.
        sdkClient.requestAuthPrimary(timeout, new app.auth.ResultListener() {
            @Override
            public void onResult(String result) {
                parseResult(result, listener, new ResultParseListener() {
                    @Override
                    public void onRawResult(String result) {
                        Logger.debug("CuAuthImpl", "cu preGetPhoneInfo = " + result);
                    }

                    @Override
                    public void onParsed() {

                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.warn("CuAuthImpl", "cu getAccessCode e: " + e.getMessage());
                    }

                    @Override
                    public int successCode() {
                        return 7000;
                    }

                    @Override
                    public int failCode() {
                        return 7001;
                    }
                });
            }
        });
    }

    /**
     * Both setters store the same three values and ignore extra.
     */
    @Override
    public void setPreLoginCredentials(String appId, String appSecret, int timeout, Bundle extra) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.timeout = timeout;
    }

    @Override
    public String getOperatorType() {
        return carrierName;
    }

    @Override
    public void setCredentials(String appId, String appSecret, int timeout, Bundle extra) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.timeout = timeout;
    }

    @Override
    public void login(final AuthListener listener) {
        Logger.debug("CuAuthImpl", "login appId: " + appId);
        ensureInit();
        sdkClient.requestAuthPrimary(timeout, new app.auth.ResultListener() {
            @Override
            public void onResult(String result) {
                parseResult(result, listener, new ResultParseListener() {
                    @Override
                    public void onRawResult(String result) {
                        Logger.debug("CuAuthImpl", "cu login getLoginToken result: " + result);
                    }

                    @Override
                    public void onParsed() {

                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.warn("CuAuthImpl", "cu loginAuth login e: " + e.getMessage());
                    }

                    @Override
                    public int successCode() {
                        return 6000;
                    }

                    @Override
                    public int failCode() {
                        return 6001;
                    }
                });
            }
        });
    }

}
