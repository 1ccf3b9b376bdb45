package cn.jiguang.verifysdk.carrier;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.verifysdk.auth.AuthListener;
import cn.jiguang.verifysdk.auth.AuthProvider;
import cn.jiguang.verifysdk.auth.cm.CmAuthImpl;
import cn.jiguang.verifysdk.config.LoginSession;
import cn.jiguang.verifysdk.config.PreLoginResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CM helper over CmAuthImpl. Its login needs no auth page of ours: the CM SDK answers itself.
 */
public class CmCarrierManager extends AuthHelper {
    /**
     * Static: one helper and one raw listener serve every CM session.
     */
    private static CmCarrierManager instance;
    private static Listener listener;

    private CmCarrierManager(AuthProvider provider) {
        this.provider = provider;
        this.operator = "CM";
    }

    /**
     * Null when the CM provider is not available.
     */
    public static synchronized CmCarrierManager getInstance(Context context) {
        // A failed creation leaves instance null, so the next call tries again.
        if (instance == null) {
            AuthProvider p = CmAuthImpl.createProvider(context);
            if (p != null) {
                instance = new CmCarrierManager(p);
            }
        }
        return instance;
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    /**
     * prepare lets the CM SDK get ready first (ACTION_PREPARE).
     */
    public void preLogin(boolean prepare, String appId, String appKey, LoginSession s, AuthListener extra) {
        if (prepare) {
            provider.dispatch(AuthProvider.ACTION_PREPARE, null);
        }
        // CM takes no options bundle.
        runPreLogin(appId, appKey, null, s, extra);
    }

    /**
     * Uses the given credentials directly, not the session's config. No pending call is kept,
     * since no page of ours opens.
     */
    public void login(String appId, String appKey, LoginSession s) {
        provider.setCredentials(appId, appKey, (int) s.timeoutMillis, null);
        provider.login(listener(s, null, null));
    }

    /**
     * Also clears the CM SDK's cached preLogin.
     */
    @Override
    public void cancel() {
        super.cancel();
        // After super.cancel, so the pending call is already dropped when the CM cache is cleared.
        provider.dispatch(AuthProvider.ACTION_CLEAR, null);
    }

    @Override
    protected PreLoginResult.CmConfig config(PreLoginResult result) {
        return result.cmConfig;
    }

    @Override
    protected Listener registered() {
        return listener;
    }

    /**
     * The CM provider reports no number; the SDK's answer carries it as securityphone.
     */
    @Override
    protected String phone(String json, String phoneNumber) {
        // Example: phoneNumber empty and json {"securityphone":"x"} gives x. Json without that key
        // gives phoneNumber back.
        if (!TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(json)) {
            return phoneNumber;
        }
        try {
            return new JSONObject(json).optString("securityphone", phoneNumber);
        } catch (JSONException e) {
            return phoneNumber;
        }
    }
}
