/*
 * Shared base for the provider around cmSdk: a singleton built through a registered Factory, with
 * credentials held per instance. SDK callbacks for getToken, login and the subclass's phone-info
 * request land in parseTokenResponse, handleLoginResult and handlePhoneInfoResult. Each handler
 * turns the SDK JSON into one AuthListener call with a wrapper code and the SDK result code as
 * state. The token and login handlers add a cm_authtype extra. Any exception is reported as a
 * failure with state -1.
 */
package cn.jiguang.verifysdk.auth.cm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.verifysdk.auth.AuthListener;
import cn.jiguang.verifysdk.auth.AuthProvider;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.StringUtil;

import org.json.JSONObject;

public abstract class CmAuthImplBase extends AuthProvider {
    protected static final String operatorType = OPERATOR_CM_LEGACY;
    protected String appId;
    protected String appKey;
    protected f.a.a.a.d.a cmSdk;
    protected static volatile AuthProvider instance;
    /**
     * Must be set with setFactory before the first getInstance call; it is not consulted once
     * instance exists.
     */
    private static Factory factory;

    public static void setFactory(Factory fa) {
        factory = fa;
    }

    private void parseTokenResponse(JSONObject jsonObject, final AuthListener authListener) {
        try {
            String type = "";
            int resultCode = jsonObject.optInt("resultCode", -1);
            String token = jsonObject.optString("token");
            String responseData = jsonObject.toString();
            boolean isSuccess = false;
            // Only 103000 with a non-empty token succeeds (2000). 105012 and 105013 do not succeed
            // but tag the operator as CT or CU, and any other code leaves the operator tag empty.
            // For example, 103000 with an empty token reports 2001 with operator CM.
            switch (resultCode) {
                case 103000:
                    isSuccess = !TextUtils.isEmpty(token);
                    type = AuthProvider.OPERATOR_CM;
                    break;
                case 105012:
                    type = AuthProvider.OPERATOR_CT;
                    break;
                case 105013:
                    type = AuthProvider.OPERATOR_CU;
                    break;
                default:
                    break;
            }
            String resultMsg = jsonObject.optString("resultDesc");
            String traceId = jsonObject.optString("traceId");
            String authType = jsonObject.optString("authType");
            Bundle extra=new Bundle();
            extra.putString("cm_authtype",authType);
            authListener.onResult(operatorType, responseData, isSuccess ? 2000 : 2001, type,
                    resultCode, resultMsg, token, "", traceId, extra);
        } catch (Throwable e) {
            // A null jsonObject ends up here, reporting 2001 with state -1 and null response data.
            Logger.error("CmAuthImplBase", "cmcc getToken e:" + e);
            String resultMsg = e.getMessage();
            String responseData = jsonObject == null ? null : jsonObject.toString();
            String type = "";
            String token = "";
            String phoneNumber ="";
            String traceId = "";
            authListener.onResult(operatorType, responseData, 2001, type, -1,
                    resultMsg, token, phoneNumber, traceId, null);
        }
    }

    /**
     * Double-checked locking builds the instance once from the factory and cmSdk. A missing SDK
     * class, an unset factory or any other error is logged and null is returned, so a later call
     * tries again.
     */
    public static AuthProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (CmAuthImplBase.class) {
                if (instance == null) {
                    try {
                        f.a.a.a.d.a cmSdk = f.a.a.a.d.a.o(context);
                        CmAuthImplBase authImpl = factory.create(context);
                        authImpl.cmSdk = cmSdk;
                        context.getApplicationContext();
                        instance = authImpl;
                    } catch (NoClassDefFoundError e) {
                        Logger.info("CmAuthImplBase", "init Did not find cm sdk " + operatorType);
                    } catch (Throwable e) {
                        Logger.errorWithCause("CmAuthImplBase", "init cm sdk failed:", e);
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public Object dispatch(int action, Object data) {
        // Actions 1 and 2 return null after their call, action 3 returns the cmSdk.p result for
        // the application context, and other actions fall to the parent.
        if (AuthProvider.ACTION_SET_DEBUG == action) {
            f.a.a.a.d.a.A((Boolean) data);
        } else if (AuthProvider.ACTION_CLEAR == action) {
            this.cmSdk.k();
        } else if (AuthProvider.ACTION_GET_INFO == action) {
            Context context = (Context) data;
            return this.cmSdk.p(context.getApplicationContext());
        }
        return super.dispatch(action, data);
    }


    @Override
    public void getToken(final AuthListener authListener) {
        Logger.info("CmAuthImplBase", "getToken appId: " + appId);
        cmSdk.w(appId, appKey, new CmAuthCallback() {
            @Override
            public void onSdkResult(boolean result, int code, JSONObject jsonObject) {
                CmAuthImplBase.this.parseTokenResponse(jsonObject, authListener);
            }
        });
    }

    /**
     * Shares appId and appKey with setCredentials. The timeout and options arguments are ignored.
     */
    @Override
    public void setPreLoginCredentials(String appId, String appKey, int timeout, Bundle options) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getOperatorType() {
        return operatorType;
    }

    @Override
    public void setCredentials(String appId, String appKey, int timeout, Bundle options) {
        // Writes the same fields as setPreLoginCredentials, so whichever of the two is called
        // later wins.
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public void login(final AuthListener authListener) {
        Logger.info("CmAuthImplBase", "login appId: " + appId);
        cmSdk.t(appId, appKey, new CmAuthCallback() {
            @Override
            public void onSdkResult(boolean result, int code, JSONObject jsonObject) {
                handleLoginResult(jsonObject, authListener);
            }
        });
    }


    protected void handleLoginResult(final JSONObject jsonObject,
                                     final AuthListener authListener) {
        try {
            Logger.debug("CmAuthImplBase", "cm loginAuth=" + jsonObject);
            String responseData = jsonObject.toString();
            int resultCode = jsonObject.optInt("resultCode", -1);
            String token = jsonObject.optString("token");
            boolean isSuccess;
            String type="";
            // 103000 succeeds only with a token; 200020 and 200040 fail but are still tagged CM.
            switch (resultCode) {
                case 103000:
                    type = AuthProvider.OPERATOR_CM;
                    isSuccess = !TextUtils.isEmpty(token);
                    break;
                case 200020:
                case 200040:
                    type = AuthProvider.OPERATOR_CM;
                    isSuccess = false;
                    break;
                default:
                    isSuccess = false;
            }
            String message = jsonObject.optString("resultDesc");
            // Falls back to desc when resultDesc is empty.
            if (StringUtil.isEmpty(message)) {
                message = jsonObject.optString("desc");
            }
            String traceId ="";
            String authType = jsonObject.optString("authType");
            Bundle extra=new Bundle();
            extra.putString("cm_authtype",authType);
            // Wrapper code: 6000 on success; otherwise 200020 gives 6002, 200040 gives 6003,
            // 103119 gives 2017, 103902 gives 6006 and anything else gives 6001. For example,
            // 103000 with an empty token reports 6001. traceId is always empty here.
            authListener.onResult(operatorType, responseData, isSuccess ? 6000 :
                    (resultCode==200020 ? 6002:(resultCode==200040? 6003:(resultCode==103119? 2017:
                            (resultCode==103902? 6006:6001)))), type, resultCode, message,
                    token, "", traceId, extra);
        } catch (Throwable e) {
            // A null jsonObject throws above and is reported here as 6001 with empty response
            // data.
            Logger.errorWithCause("CmAuthImplBase", "cmcc loginAuth e:", e);
            String responseData = jsonObject == null ? "" : jsonObject.toString();
            String message = e.getMessage();
            authListener.onResult(operatorType, responseData, 6001, "", -1, message, "", "", "", null);
        }
    }

    /**
     * resultSuccess selects how the JSON is read; CmAuthImpl always passes true.
     */
    protected void handlePhoneInfoResult(boolean resultSuccess, final JSONObject jsonObject,
                                       final AuthListener authListener) {
        try{
            Logger.debug("CmAuthImplBase", "CM getPhoneInfo jsonObject: "+ jsonObject);
            Logger.debug("CmAuthImplBase", "CM getPhoneInfo isUiSdk: "+ resultSuccess);
            // These defaults report 7001 with state -1 and empty strings, which is what a null
            // jsonObject yields.
            int code=7001;
            String resultDesc = "";
            String token = "";
            String phoneNumber = "";
            String traceId ="";
            String responseData = "";
            boolean isSuccess = false;
            int wrapperCode = -1;
            if (null != jsonObject) {
                responseData = jsonObject.toString();
                if (resultSuccess) {
                    int resultCode = jsonObject.optInt("resultCode", -1);
                    // Success here also needs a true desc flag; for example, resultCode 103000
                    // with desc absent or false reports 7001.
                    boolean miguPreCheckSuccess = jsonObject.optBoolean("desc");
                    isSuccess = (resultCode == 103000) && miguPreCheckSuccess;
                    wrapperCode = resultCode;
                    if (isSuccess) {
                        code = 7000;
                    } else {
                        // 103119 maps to 2017 and keeps an empty message; other failures get a
                        // fixed message.
                        code = (resultCode==103119 ? 2017 :7001);
                        if (resultCode != 103119) {
                            resultDesc = "getPhoneInfo result failed";
                        }
                    }
                }else{
                    int resultCode = jsonObject.optInt("resultCode", -1);
                    String resultContent = jsonObject.optString("desc");
                    // In this branch the phone number comes from securityphone and the message
                    // from desc, which any failure other than 103119 replaces.
                    String resultPhone = jsonObject.optString("securityphone");
                    boolean preCheckSuccess = (resultCode == 103000);
                    wrapperCode = resultCode;
                    phoneNumber = resultPhone;
                    resultDesc = resultContent;
                    isSuccess = preCheckSuccess;
                    code =isSuccess? 7000
                            : (resultCode==103119 ? 2017 :7001);
                    if (!isSuccess && resultCode != 103119) {
                        resultDesc = "getPhoneInfo result failed";
                    }
                }
            } else {
                Logger.warn("CmAuthImplBase", "CM getPhoneInfo result error, result is null");
            }
            // The operator and token are always empty for phone-info results.
            authListener.onResult(operatorType, responseData, code,
                    "", wrapperCode, resultDesc, token, phoneNumber, traceId, null);
        } catch (Throwable e) {
            Logger.errorWithCause("CmAuthImplBase", "CM getPhoneInfo result error."+e.getMessage(), e);
            String message = e.getMessage();
            String responseData = jsonObject == null ? "" : jsonObject.toString();
            authListener.onResult(operatorType, responseData, 7001, "", -1, message, "", "", "", null);
        }
    }


    /**
     * Supplies the concrete subclass that getInstance instantiates; CmAuthImpl registers one in
     * createProvider.
     */
    public interface Factory {
        CmAuthImplBase create(Context context);
    }
}
