package cn.jiguang.verifysdk.carrier;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.verifysdk.auth.AuthListener;
import cn.jiguang.verifysdk.auth.AuthProvider;
import cn.jiguang.verifysdk.auth.carrier.Ct2AuthImpl;
import cn.jiguang.verifysdk.auth.telecom.TelecomAuthImpl;
import cn.jiguang.verifysdk.config.LoginSession;
import cn.jiguang.verifysdk.config.PreLoginResult;

/**
 * CT helper over Ct2AuthImpl, or TelecomAuthImpl when that is missing; credentials come from the
 * config's ctConfig (appKey is the app secret).
 */
public class CtAuthHelper extends AuthHelper {
    /**
     * Static: one helper and one raw listener serve every CT session.
     */
    private static CtAuthHelper instance;
    private static Listener listener;

    private CtAuthHelper(AuthProvider provider) {
        this.provider = provider;
        this.operator = "CT";
    }

    /**
     * Null when neither CT provider is available.
     */
    public static synchronized CtAuthHelper getInstance(Context context) {
        if (instance == null) {
            // Ct2AuthImpl is preferred. TelecomAuthImpl is asked only when it is null, and with
            // the application context.
            AuthProvider p = Ct2AuthImpl.getInstance(context);
            if (p == null) {
                p = TelecomAuthImpl.getInstance(context.getApplicationContext());
            }
            if (p != null) {
                instance = new CtAuthHelper(p);
            }
        }
        return instance;
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    /**
     * 7000 with the masked number; the result is kept by the provider for the next login.
     */
    public void preLogin(Context context, Bundle options, LoginSession s, AuthListener extra) {
        // context is not used. Without a ctConfig section, this helper's appId and a null secret
        // are sent.
        String[] c = credentials(s);
        runPreLogin(c[0], c[1], options, s, extra);
    }

    /**
     * loginAuth: opens the auth page; the page's login(LoginEventListener) gives the result.
     */
    public void login(Context context, LoginSession s) {
        // Sends 6005 at once, with no page, when no masked number is known.
        openPage(context, s);
    }

    @Override
    protected PreLoginResult.CmConfig config(PreLoginResult result) {
        return result.ctConfig;
    }

    @Override
    protected Listener registered() {
        return listener;
    }
}
