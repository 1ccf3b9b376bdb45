package cn.jiguang.verifysdk.carrier;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.verifysdk.auth.AuthListener;
import cn.jiguang.verifysdk.auth.AuthProvider;
import cn.jiguang.verifysdk.auth.unicom.UnicomAuthImpl;
import cn.jiguang.verifysdk.config.LoginSession;
import cn.jiguang.verifysdk.config.PreLoginResult;

/**
 * CU helper over UnicomAuthImpl; credentials come from the config's cuConfig.
 */
public class CuAuthHelper extends AuthHelper {
    private static CuAuthHelper instance;
    private static Listener listener;

    private CuAuthHelper(AuthProvider provider) {
        this.provider = provider;
        this.operator = "CU";
    }

    /**
     * Null when the CU provider is not available.
     */
    public static synchronized CuAuthHelper getInstance(Context context) {
        if (instance == null) {
            // A missing provider leaves instance null, so later calls retry.
            AuthProvider p = UnicomAuthImpl.getInstance(context);
            if (p != null) {
                instance = new CuAuthHelper(p);
            }
        }
        return instance;
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    /**
     * 7000 with the masked number, else 7001 (2017/6006 by the carrier's message).
     */
    public void preLogin(Bundle options, LoginSession s, AuthListener extra) {
        // Without a cuConfig section, this helper's appId and a null key are used.
        String[] c = credentials(s);
        runPreLogin(c[0], c[1], options, s, extra);
    }

    /**
     * loginAuth: opens the auth page; the page's login(LoginEventListener) gives the result.
     */
    public void login(LoginSession s) {
        // Uses the session's appContext, where CtAuthHelper takes the context as an argument.
        openPage(s.appContext, s);
    }

    @Override
    protected PreLoginResult.CmConfig config(PreLoginResult result) {
        return result.cuConfig;
    }

    @Override
    protected Listener registered() {
        return listener;
    }
}
