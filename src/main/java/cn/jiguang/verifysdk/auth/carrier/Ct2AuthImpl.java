/*
 * Adapts one carrier SDK to AuthProvider through a lazily built singleton holding two SDK objects:
 * tokenSdk serves getToken and preLoginSdk serves preGetPhoneInfo. Credentials live in static
 * fields; setCredentials feeds getToken and setPreLoginCredentials feeds preGetPhoneInfo.
 * preGetPhoneInfo stores the access code, gwAuth and operator from its reply, and login hands
 * those over once, so login needs a successful preGetPhoneInfo first. Carrier results are mapped
 * to wrapper codes, with the codes in retryErrorCodes reported as 2017.
 */
package cn.jiguang.verifysdk.auth.carrier;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.b_2;
import cn.com.chinatelecom.account.api.c_2;
import cn.com.chinatelecom.account.api.d_2;
import cn.com.chinatelecom.account.api.e_2;
import cn.jiguang.verifysdk.auth.AuthListener;
import cn.jiguang.verifysdk.auth.AuthProvider;
import cn.jiguang.verifysdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Ct2AuthImpl extends AuthProvider {
    private static final String TAG = "Ct2AuthImpl";
    public static String appId;
    public static String appSecret;
    public static String preAppId;
    public static String preAppSecret;
    protected static Context appContext;
    protected static final String operatorType = OPERATOR_CT2;
    private static volatile AuthProvider instance;
    public CarrierAuthManager tokenSdk;
    private b_2 preLoginSdk;
    /**
     * Carrier result codes that getToken and preGetPhoneInfo report as wrapper code 2017 instead
     * of the generic failure code.
     */
    public static final List<Integer> retryErrorCodes = new ArrayList<Integer>() {
        {
            add(-6);
            add(-20005);
            add(-20006);
        }
    };
    /**
     * Pre-login result written by the preGetPhoneInfo callback, then consumed and cleared by
     * login.
     */
    private String accessCode;
    private String gwAuth;
    private String operator;

    /**
     * Double-checked locking on the volatile instance builds the provider once. If the SDK classes
     * are absent or construction throws, the error is logged and null is returned, and the next
     * call tries again. Only the first context matters; its application context is kept in the
     * static appContext.
     */
    public static AuthProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (Ct2AuthImpl.class) {
                if (instance == null) {
                    try {
                        b_2 preLoginSdk = b_2.a();
                        CarrierAuthManager tokenSdk = CarrierAuthManager.getInstance();
                        Ct2AuthImpl authImpl = new Ct2AuthImpl();
                        authImpl.tokenSdk = tokenSdk;
                        authImpl.preLoginSdk = preLoginSdk;
                        appContext = context.getApplicationContext();
                        instance = authImpl;
                    } catch (NoClassDefFoundError e) {
                        Logger.info(TAG, "init Did not find ct sdk " + operatorType);
                    } catch (Throwable e) {
                        Logger.errorWithCause(TAG, "init ct sdk failed:", e);
                    }
                }
            }
        }
        return instance;
    }


    @Override
    public void getToken(final AuthListener authListener) {
        Logger.debug(TAG, "getToken appId: " + appId);

        // init is called with the current static credentials on every call, before preAuth.
        tokenSdk.init(appContext, appId, appSecret);
        tokenSdk.preAuth(new TokenCallback() {
            @Override
            public void onFailure(int resultCode, String resultMessage) {
                Logger.debug(TAG, "onFail code:" + resultCode + ",msg:" + resultMessage);
                // A failure always maps to wrapper code 2001; the carrier code goes in the state
                // argument.
                authListener.onResult(operatorType, "", 2001, "", resultCode, resultMessage, "", "", "", null);
            }

            @Override
            public void onSuccess(int resultCode, String accessCode, String resultMessage, String resultOperator) {
                Logger.debug(TAG, "ct getToken code=" + resultCode + " message=" +
                        resultMessage + " operator=" + resultOperator);
                // Success needs carrier code 0, operator CT and a non-empty access code. Otherwise
                // a code in retryErrorCodes gives 2017, 30901 gives 6006 and anything else gives
                // 2001. For example, code -20005 gives 2017, while code 0 with operator CU gives
                // 2001.
                boolean success = (resultCode == 0) && OPERATOR_CT.equals(resultOperator) && !TextUtils.isEmpty(accessCode);
                int code = success ? 2000 : (Ct2AuthImpl.retryErrorCodes.contains(resultCode) ? 2017 :
                        (resultCode==30901? 6006:2001));
                authListener.onResult(operatorType, "", code, resultOperator, resultCode, resultMessage, accessCode, "", "", null);
            }
        });

    }

    @Override
    public void setPreLoginCredentials(String appId, String appKey, int timeout, Bundle options) {
        // Static, so they apply to every instance; timeout and options are ignored.
        Ct2AuthImpl.preAppId = appId;
        Ct2AuthImpl.preAppSecret = appKey;
    }

    @Override
    public String getOperatorType() {
        return operatorType;
    }

    @Override
    public void preGetPhoneInfo(final AuthListener authListener) {
        Logger.debug(TAG, "preGetPhoneInfo appId: " + appId);

        // The logging callback routes the SDK's error and debug messages to Logger.
        preLoginSdk.c(appContext, Ct2AuthImpl.preAppId, Ct2AuthImpl.preAppSecret, new e_2() {
            @Override
            public void a(String tag, String msg, Throwable ex) {
                Logger.error(tag, msg + " throwable = " + ex.getMessage());
            }

            @Override
            public void b(String tag, String msg) {
                Logger.debug(tag, msg);
            }
        });

        c_2 ctPreLoginConfig =
                new c_2(10000, 10000, 20000);
        d_2 preLoginListener = new d_2() {
            @Override
            public void a(String result) {
                try {
                    Logger.debug(TAG, "onResult:" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject dataObj;
                    int resultCode = jsonObject.optInt("result");
                    String resultMessage = jsonObject.optString("msg");
                    String resultOperator = null;
                    String resultAccessCode = null;
                    String resultPhone = null;
                    // The result is stored for the next login only when data is present. A
                    // response without data clears the previous values.
                    Ct2AuthImpl.this.accessCode = null;
                    Ct2AuthImpl.this.gwAuth = null;
                    Ct2AuthImpl.this.operator = null;
                    // Stored only from a data object; the operator and access code read here also
                    // decide success below.
                    if ((dataObj = jsonObject.optJSONObject("data")) != null) {
                        resultAccessCode = dataObj.optString("accessCode");
                        Ct2AuthImpl.this.accessCode=resultAccessCode;
                        resultPhone = dataObj.optString("number");
                        resultOperator=dataObj.optString("operatorType");
                        Ct2AuthImpl.this.operator=resultOperator;
                        String gwAuth = dataObj.optString("gwAuth");
                        Ct2AuthImpl.this.gwAuth=gwAuth;
                        int expiredTime = dataObj.optInt("expiredTime");
                        Logger.debug(TAG, "[parseLoginAccessCodeFromCt] ct prelogin expire time = "
                                + expiredTime);
                    }
                    boolean success = (resultCode == 0) && OPERATOR_CT.equals(resultOperator) && !TextUtils.isEmpty(resultAccessCode);
                    // Same mapping as getToken, but with 7000 and 7001 in place of 2000 and 2001;
                    // for example, code 30901 still gives 6006.
                    int code = success ? 7000 : (Ct2AuthImpl.retryErrorCodes.contains(resultCode) ? 2017 :
                            (resultCode==30901? 6006:7001));
                    Bundle options=new Bundle();
                    // This reads the stored field, which is null when this response had no
                    // data.
                    options.putString("ct2_gwAuth",Ct2AuthImpl.this.gwAuth);
                    authListener.onResult(operatorType, result, code, resultOperator, resultCode, resultMessage, resultAccessCode,
                            resultPhone, null, options);
                } catch (Throwable e) {
                    // Any parse error, including unparseable result text, reports 7001 with state
                    // -1 and the raw result.
                    Logger.error(TAG, "ct prelogin e: " + e);
                    String resultMessage = e.getMessage();
                    String resultOperator = "";
                    String resultAccessCode = "";
                    String resultPhone = "";
                    String resultFlowNo = "";
                    authListener.onResult(operatorType, result, 7001, resultOperator, -1, resultMessage,
                            resultAccessCode, resultPhone, resultFlowNo, null);
                }
            }
        };
        preLoginSdk.e(ctPreLoginConfig, preLoginListener);
    }

    @Override
    public void setCredentials(String appId, String appKey, int timeout, Bundle options) {
        // getToken reads these, while preGetPhoneInfo uses the separate pre-login pair; timeout
        // and options are ignored.
        Ct2AuthImpl.appId = appId;
        Ct2AuthImpl.appSecret = appKey;
    }

    @Override
    public void login(AuthListener authListener) {
        // The stored values are copied and cleared before reporting, so each pre-login result is
        // handed out once; a second login without a new preGetPhoneInfo gets 6006.
        String resultAccessCode = this.accessCode;
        String resultGwauth = this.gwAuth;
        String operator=this.operator;
        
        this.accessCode=null;
        this.gwAuth=null;
        this.operator=null;
        
        Logger.debug(TAG, "login appId: " + appId);
        int code;
        Bundle extras=null;
        String operatorType="";
        // Both the access code and gwAuth must be non-empty, and gwAuth is passed in extras under
        // ct2_gwAuth. Either branch reports the CT2 operator type.
        if (!TextUtils.isEmpty(resultAccessCode)&&!TextUtils.isEmpty(resultGwauth)){
            extras =new Bundle();
            extras.putString("ct2_gwAuth",resultGwauth);
            operatorType =Ct2AuthImpl.operatorType;
            code=6000;
        } else {
            Logger.error(TAG, "ct login e . prelogin result invalid . ");
            operatorType =Ct2AuthImpl.operatorType;
            code=6006;
        }
        // The state is always 0, and the stored operator is passed through, which is null when
        // nothing was stored.
        authListener.onResult(operatorType, "", code, operator, 0, "", resultAccessCode, "", "", extras);
    }
}
