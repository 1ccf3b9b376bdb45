package cn.jiguang.verifysdk.carrier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.verifysdk.LoginPage;
import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.DismissCallback;
import cn.jiguang.verifysdk.api.LoginEventListener;
import cn.jiguang.verifysdk.auth.AuthListener;
import cn.jiguang.verifysdk.auth.AuthProvider;
import cn.jiguang.verifysdk.auth.SdkState;
import cn.jiguang.verifysdk.config.LoginSession;
import cn.jiguang.verifysdk.config.PreLoginResult;
import cn.jiguang.verifysdk.ui.CtLoginActivity;
import cn.jiguang.verifysdk.util.Logger;

/**
 * Base of the carrier helpers: runs one operator's provider for a session and copies its results
 * onto the session (msg, data, phoneNumber, gwAuth, state, carrier, then sendMsg(code)) until the
 * session is done. CU and CT keep a loginAuth session as the pending call while the auth page is open.
 */
public abstract class AuthHelper {
    /**
     * Gets every raw provider result of one helper (registerXxListener).
     */
    public interface Listener extends AuthListener {
    }

    /**
     * Static, so one listener serves every helper. It is volatile so that a listener set on one
     * thread is seen by callbacks on another.
     */
    private static volatile AuthPageEventListener pageEventListener;
    protected AuthProvider provider;
    /** "CM", "CU" or "CT". */
    protected String operator;
    protected String appId;
    /** Masked number of the last successful preLogin, shown on the auth page. */
    protected String phone;
    /**
     * Volatile because openPage sets it while onPageEvent, login, cancel and release may run on
     * other threads.
     */
    protected volatile LoginSession verifyCall;
    protected LoginPage loginPage;

    public static void setPageEventListener(AuthPageEventListener listener) {
        pageEventListener = listener;
    }

    /**
     * appId used when the session's config has none.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean hasVerifyCall() {
        return verifyCall != null;
    }

    /**
     * Drops the pending call.
     */
    public void cancel() {
        verifyCall = null;
    }

    /**
     * 6002 (page closed) or 6003 (page failed) ends the pending call; the code also goes to the
     * page event listener.
     */
    public void onPageEvent(int code) {
        // Any code other than 6003 is reported as a close, including codes other than 6002.
        String msg = code == 6003 ? "auth page failed to load" : "auth page closed";
        // Read once into a local, so a concurrent cancel between the check and the use cannot null
        // it under us.
        LoginSession s = verifyCall;
        if (s != null) {
            s.msg = msg;
            s.data = operator;
            s.sendMsg(code);
        }
        // The page event listener is told even when no call is pending.
        tell(code, msg);
    }

    public void setLoginPage(LoginPage page) {
        loginPage = page;
    }

    /**
     * Closes the open auth page from code (LoginPage.onDismiss, with its close animation); does
     * nothing when this helper holds no page.
     */
    public void dismissPage(DismissCallback<String> callback) {
        // Local copy for the same reason as in onPageEvent: release may clear the field meanwhile.
        LoginPage page = loginPage;
        if (page != null) {
            page.onDismiss(true, callback);
        }
    }

    public void onPageStart() {
        tell(2, "login activity started.");
    }

    public void onPageClose() {
        tell(1, "login activity closed.");
    }

    public void release() {
        loginPage = null;
        verifyCall = null;
    }

    /**
     * getToken: 2000 with the token in msg, else the provider's failure code (2001, 2017...).
     */
    public void getToken(LoginSession s) {
        // c[1] is null when the config has no section for this operator, and it is passed on as
        // is.
        String[] c = credentials(s);
        provider.setCredentials(c[0], c[1], (int) s.timeoutMillis, null);
        provider.getToken(listener(s, null, null));
    }

    /**
     * The auth page's login: lets the pending call report again (a retry), runs the provider's
     * login and tells both the call and the page.
     */
    public void login(LoginEventListener page) {
        // With no pending call, the login still runs with the helper's appId, a null key and
        // timeout 0, and only the page hears the result.
        LoginSession s = verifyCall;
        String[] c = credentials(s);
        if (s != null) {
            s.reset();
            // The success token carries the appId the login ran with.
            s.appId = c[0];
        }
        provider.setCredentials(c[0], c[1], s == null ? 0 : (int) s.timeoutMillis, null);
        provider.login(listener(s, null, page));
    }

    protected void runPreLogin(String appId, String appKey, Bundle options, LoginSession s, AuthListener extra) {
        // Only a successful preLogin leaves a number for the auth page.
        phone = null;
        provider.setPreLoginCredentials(appId, appKey, (int) s.timeoutMillis, options);
        provider.preGetPhoneInfo(listener(s, extra, null));
    }

    /**
     * Keeps s as the pending call and opens the auth page for it; 6005 and no page when there is no
     * masked number (no preLogin yet, or the last one failed).
     */
    protected void openPage(Context context, LoginSession s) {
        // A number already on the session wins over the one kept from preLogin.
        if (TextUtils.isEmpty(s.phoneNumber)) {
            s.phoneNumber = phone;
        }
        if (TextUtils.isEmpty(s.phoneNumber)) {
            s.sendMsg(6005);
            return;
        }
        // Set before the activity starts, so the page's login and page events find this session.
        verifyCall = s;
        // Read by VerifyManager.hasRetryLogin while the page is open.
        SdkState.pageShowing.set(true);
        Intent intent = new Intent(context, CtLoginActivity.class);
        // NEW_TASK lets this start from a non-Activity context such as s.appContext.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("mobile", s.phoneNumber);
        intent.putExtra("operator", operator);
        intent.putExtra("autoFinish", s.autoFinish);
        context.startActivity(intent);
    }

    /**
     * appId and appKey from this operator's part of the session's config; null when it has none.
     */
    protected String[] credentials(LoginSession s) {
        PreLoginResult.CmConfig c = s == null || s.config == null ? null : config(s.config);
        // Example: a ct section with an empty appId gives this helper's appId plus the section's
        // appKey. No section gives this helper's appId and null.
        return new String[]{c == null || TextUtils.isEmpty(c.appId) ? appId : c.appId, c == null ? null : c.appKey};
    }

    /**
     * Subclasses return their operator's section. Null here means the helper-wide appId and a null
     * key.
     */
    protected PreLoginResult.CmConfig config(PreLoginResult result) {
        return null;
    }

    /**
     * Null means no raw listener is registered for this operator.
     */
    protected Listener registered() {
        return null;
    }

    /**
     * The number to report; json is the provider's raw answer.
     */
    protected String phone(String json, String phoneNumber) {
        return phoneNumber;
    }

    /**
     * Raw results go to the registered listener and to extra even after the session is done. The
     * page is told last. s, extra and page may each be null.
     */
    protected AuthListener listener(final LoginSession s, final AuthListener extra, final LoginEventListener page) {
        return new AuthListener() {
            @Override
            public void onResult(String type, String json, int code, String op, int state, String msg, String token,
                                 String phoneNumber, String traceId, Bundle extras) {
                Logger.debug("AuthHelper", type + " result code=" + code + " state=" + state + " msg=" + msg);
                Listener raw = registered();
                if (raw != null) {
                    raw.onResult(type, json, code, op, state, msg, token, phoneNumber, traceId, extras);
                }
                if (extra != null) {
                    extra.onResult(type, json, code, op, state, msg, token, phoneNumber, traceId, extras);
                }
                String number = phone(json, phoneNumber);
                // An empty op from the provider falls back to this helper's operator.
                String carrier = TextUtils.isEmpty(op) ? operator : op;
                // On these codes the session's msg and the page get the token instead of the
                // provider's message.
                boolean success = code == 2000 || code == 6000 || code == 7000;
                // A finished session (a timeout, say) takes nothing more from the carrier.
                if (s != null && !s.done) {
                    if (code == 7000) {
                        // Skipped when the session is already done, so a preLogin answering after
                        // its timeout leaves no number for openPage.
                        phone = number;
                    }
                    s.setState(state);
                    s.data = carrier;
                    s.msg = success ? token : msg;
                    // An empty number never overwrites one already on the session.
                    if (!TextUtils.isEmpty(number)) {
                        s.phoneNumber = number;
                    }
                    // Any non-null extras overwrite gwAuth, with null when the key is absent.
                    if (extras != null) {
                        s.gwAuth = extras.getString("ct2_gwAuth");
                    }
                    s.requestState.carrier = type;
                    // Last, so whatever sendMsg delivers sees every field set above.
                    s.sendMsg(code);
                }
                if (page != null) {
                    page.onResult(code, success ? token : msg, carrier);
                }
            }
        };
    }

    private static void tell(int code, String msg) {
        AuthPageEventListener listener = pageEventListener;
        if (listener != null) {
            listener.onEvent(code, msg);
        }
    }
}
