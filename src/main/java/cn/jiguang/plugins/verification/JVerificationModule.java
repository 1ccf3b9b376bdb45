package cn.jiguang.plugins.verification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jiguang.plugins.verification.common.Logger;
import cn.jiguang.verifysdk.api.LoginEventListener;
import cn.jiguang.verifysdk.api.LoginParams;
import cn.jiguang.verifysdk.carrier.AuthHelper;
import cn.jiguang.verifysdk.carrier.CtAuthHelper;
import cn.jiguang.verifysdk.carrier.CuAuthHelper;
import cn.jiguang.verifysdk.listener.ListenerHolder;
import cn.jiguang.verifysdk.manager.BaseVerifyManager;
import cn.jiguang.verifysdk.manager.VerifyManager;
import cn.jiguang.verifysdk.prelogin.listener.PreLoginListener;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

/**
 * JS entry into the verification SDK. Each method hands its result back once through the callback as
 * {code, content[, operator, phoneNumber]}.
 */
public class JVerificationModule extends ReactContextBaseJavaModule {

    public JVerificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        if (BaseVerifyManager.getInstance() == null) {
            new VerifyManager();
        }
    }

    @Override
    public String getName() {
        return "JVerificationModule";
    }

    @ReactMethod
    public void setDebugMode(boolean enable) {
        BaseVerifyManager.setDebugMode(enable);
        Logger.setEnabled(enable);
    }

    @ReactMethod
    public void init(int timeout, final Callback callback) {
        BaseVerifyManager.getInstance().initVerify(getReactApplicationContext(), timeout,
                (code, msg) -> callback.invoke(result(code, msg, null, null)));
    }

    @ReactMethod
    public void checkVerifyEnable(Callback callback) {
        callback.invoke(BaseVerifyManager.getInstance().checkVerifyEnable(getReactApplicationContext(), true));
    }

    @ReactMethod
    public void preLogin(int timeout, final Callback callback) {
        PreLoginListener listener = (code, content, extras) -> callback.invoke(result(code, content,
                extras.length > 0 ? extras[0] : null, extras.length > 1 ? extras[1] : null));
        BaseVerifyManager.getInstance().preLogin(getReactApplicationContext(), timeout,
                new ListenerHolder<>(listener, ListenerHolder.ListenerType.PRELOGINLISTENERBASE));
    }

    @ReactMethod
    public void loginAuth(boolean autoFinish, int timeout, final Callback callback) {
        BaseVerifyManager.getInstance().loginAuth(getReactApplicationContext(), new LoginParams(timeout, autoFinish, null),
                new ListenerHolder<>(verifyListener(callback), ListenerHolder.ListenerType.VERIFYLISTENER));
    }

    @ReactMethod
    public void getToken(int timeout, final Callback callback) {
        BaseVerifyManager.getInstance().requestAuth(getReactApplicationContext(), timeout,
                new ListenerHolder<>(verifyListener(callback), ListenerHolder.ListenerType.VERIFYLISTENER));
    }

    /**
     * Closes the auth page that loginAuth opened (for autoFinish = false), on the main thread; the
     * callback gets {0, "dismiss finished."}. Does nothing when no page is open.
     */
    @ReactMethod
    public void dismissLoginPage(final Callback callback) {
        final Context context = getReactApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            AuthHelper[] helpers = {CuAuthHelper.getInstance(context), CtAuthHelper.getInstance(context)};
            for (AuthHelper helper : helpers) {
                if (helper != null) {
                    helper.dismissPage((code, content) -> callback.invoke(result(code, content, null, null)));
                }
            }
        });
    }

    private static LoginEventListener verifyListener(final Callback callback) {
        return (code, content, operator) -> callback.invoke(result(code, content, operator, null));
    }

    private static WritableMap result(int code, String content, Object operator, Object phoneNumber) {
        if (code != 8000 && code != 7000 && code != 6000 && code != 2000 && code != 0) {
            Logger.warn("result code " + code + ": " + content);
        }
        WritableMap map = Arguments.createMap();
        map.putInt("code", code);
        map.putString("content", content);
        if (operator != null) {
            map.putString("operator", String.valueOf(operator));
        }
        if (phoneNumber != null) {
            map.putString("phoneNumber", String.valueOf(phoneNumber));
        }
        return map;
    }
}
