package cn.jiguang.verifysdk.manager;

import android.content.Context;
import android.util.Pair;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.DismissCallback;
import cn.jiguang.verifysdk.api.LoginEventListener;
import cn.jiguang.verifysdk.auth.SdkState;
import cn.jiguang.verifysdk.carrier.AuthHelper;
import cn.jiguang.verifysdk.carrier.CmCarrierManager;
import cn.jiguang.verifysdk.carrier.CtAuthHelper;
import cn.jiguang.verifysdk.carrier.CuAuthHelper;
import cn.jiguang.verifysdk.config.ConfigManager;
import cn.jiguang.verifysdk.config.LoginSession;
import cn.jiguang.verifysdk.config.PreLoginResult;
import cn.jiguang.verifysdk.config.RequestState;
import cn.jiguang.verifysdk.listener.ListenerHolder;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.OperatorUtil;

/**
 * The concrete manager: becomes the process-wide instance, supplies the config factory and fills the
 * per-request hooks of BaseVerifyManager.
 */
public class VerifyManager extends BaseVerifyManager {

    public VerifyManager() {
        // Construction registers this instance. ConfigManager gets an anonymous subclass with no
        // overrides.
        setInstance(this);
        ConfigManager.setFactory(() -> new ConfigManager() {
        });
    }

    @Override
    public void onLocalInit(Context context) {
    }

    /**
     * Refuses with 2016 when this phone's network cannot verify, reported the way checkEnvironment
     * reports its failures.
     */
    @Override
    public boolean isAuthorizable(ListenerHolder listener, RequestState state) {
        if (checkVerifyEnable(context, false)) {
            return true;
        }
        state.code = 2016;
        state.message = "network type not supported";
        // markEnd before report, so the cost field is filled.
        state.markEnd();
        state.report(context);
        // listener may be null; the failure is reported either way.
        if (listener != null) {
            listener.dispatchEvent(2016, state.message);
        }
        return false;
    }

    /**
     * getToken: like preLogin, but checks "verify_info" and asks the SIM operator's helper for a
     * token; the result (2000/2001, 2005 on timeout) reaches the listener with the operator.
     */
    @Override
    public void requestAuth(Context context, int timeout, final ListenerHolder listener) {
        try {
            final long timeoutMillis = clampTimeout(timeout);
            final LoginSession session = new LoginSession(context, getVerifyHandler(), LoginSession.CallType.GetToken,
                    System.currentTimeMillis() / 1000L, timeoutMillis);
            // The stat record takes the session's call type, start second and clamped timeout.
            session.requestState = new RequestState(session.callType, session.state, session.startTime, session.timeoutMillis);
            session.requestState.markStart();
            // isAuthorizable runs only when the environment check passes. A false result has
            // already been reported.
            if (!checkEnvironment(context, listener, session.requestState) || !isAuthorizable(listener, session.requestState)) {
                return;
            }
            session.setListener(new LoginEventListener() {
                public void onResult(int code, String msg, String operator) {
                    listener.dispatchEvent(code, msg, operator);
                }
            });
            // Armed before the background work, so a config fetch that hangs still ends the call
            // with 2005.
            session.sendDelayed(2005, timeoutMillis);
            execute(() -> {
                // False means a code was already sent to the session.
                if (!ConfigManager.getInstance().getServerConfig(true, "verify_info", session)) {
                    return;
                }
                // The SIM's operator picks the helper, not the providers found by
                // AuthHelperFactory.init.
                String operator = OperatorUtil.getOperator(session.appContext);
                AuthHelper helper = "CT".equals(operator) ? CtAuthHelper.getInstance(session.appContext)
                        : "CM".equals(operator) ? CmCarrierManager.getInstance(session.appContext)
                        : "CU".equals(operator) ? CuAuthHelper.getInstance(session.appContext) : null;
                // Each getInstance returns null when its provider is missing, which falls through
                // to 2018.
                if (helper != null) {
                    helper.getToken(session);
                    return;
                }
                // Like callPreLogin: no operator fails (2001), a known one without a helper gives 2018.
                session.msg = operator == null ? "unknown operator" : "Local unsupported " + operator;
                session.sendMsg(operator == null ? 2001 : 2018);
            });
        } catch (Throwable e) {
            Logger.errorWithCause("JVerificationInterface", "getToken unknown error :", e);
        }
    }

    /**
     * 8000 from the cache when asked and present; otherwise fetches the config and gives 8000 or the
     * fetch's error code and message.
     */
    @Override
    public void requestConfig(final boolean fromCache, final DismissCallback<String> callback) {
        // Runs on the executor, so the callback is invoked there, not on the caller's thread.
        execute(() -> {
            ConfigManager manager = ConfigManager.getInstance();
            if (fromCache && manager.hasLocalCache()) {
                callback.onResult(8000, "config from cache");
                return;
            }
            Pair<Pair<Integer, String>, PreLoginResult> res = manager.fetchConfig(context, null);
            // A null error pair means success. The fetched result itself is not passed to the
            // callback.
            if (res.first == null) {
                callback.onResult(8000, "config fetched");
            } else {
                callback.onResult(res.first.first, res.first.second);
            }
        });
    }

    /** Puts the login config on the session; false means a code was already sent (or it threw). */
    @Override
    protected boolean prepareLogin(LoginSession session) {
        return ConfigManager.getInstance().getServerConfig(true, "logintoken_info", session);
    }

    /** While our auth page is open, the login may still be retried there. */
    @Override
    protected boolean hasRetryLogin() {
        // Set true by AuthHelper.openPage.
        return SdkState.pageShowing.get();
    }

    @Override
    protected void startLogin(AuthPageEventListener pageEventListener) {
        AuthHelper.setPageEventListener(pageEventListener);
    }

    @Override
    protected void onLoginFinished(boolean autoExit) {
        Logger.debug("JVerificationInterface", "login finished, autoExit=" + autoExit);
    }

    /** Cancels the carriers' pending work timeout ms after the auth page closed; 0 (no config timeout) cancels nothing. */
    @Override
    public void scheduleTimeout(long timeout) {
        // Negative values are ignored as well as 0.
        if (timeout > 0) {
            // Every call posts its own cancel. None is removed here.
            mainHandler.postDelayed(this::cancelCarrierTasks, timeout);
        }
    }
}
