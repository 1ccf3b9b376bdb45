/*
 * Coordinates login authorization through mobile carriers: it sets up local dependencies, loads
 * configuration, and runs preLogin and loginAuth requests by sending each to one of three carrier
 * helpers chosen from the device's operator code. Each request is a LoginSession whose result
 * codes go to a background LoginHandler. That handler turns the first code into a message (for
 * 6000, an encrypted token) and passes it to mainHandler on the main thread, which notifies the
 * listener. Two AtomicBooleans keep preLogin and loginAuth from overlapping, and a delayed 2005
 * message acts as each session's timeout. checkEnvironment rejects requests until localInited and
 * configReady are both true.
 */
package cn.jiguang.verifysdk.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.jiguang.verifysdk.listener.ListenerHolder;
import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.DismissCallback;
import cn.jiguang.verifysdk.api.LoginEventListener;
import cn.jiguang.verifysdk.api.LoginParams;
import cn.jiguang.verifysdk.config.ConfigManager;
import cn.jiguang.verifysdk.config.DeviceInfoManager;
import cn.jiguang.verifysdk.config.LoginSession;
import cn.jiguang.verifysdk.config.PreLoginResult;
import cn.jiguang.verifysdk.config.RequestState;
import cn.jiguang.verifysdk.core.stat.InitTimer;
import cn.jiguang.verifysdk.core.stat.StatEvent;
import cn.jiguang.verifysdk.core.stat.VerifyEnableEvent;
import cn.jiguang.verifysdk.task.TaskFactory;
import cn.jiguang.verifysdk.carrier.AuthHelper;
import cn.jiguang.verifysdk.carrier.AuthHelperFactory;
import cn.jiguang.verifysdk.carrier.CmCarrierManager;
import cn.jiguang.verifysdk.carrier.CtAuthHelper;
import cn.jiguang.verifysdk.carrier.CuAuthHelper;
import cn.jiguang.verifysdk.cache.CacheManager;
import cn.jiguang.verifysdk.storage.StatUploader;
import cn.jiguang.verifysdk.util.BuildInfo;
import cn.jiguang.verifysdk.util.CryptoUtil;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.NetworkUtil;
import cn.jiguang.verifysdk.util.OperatorUtil;
import cn.jiguang.verifysdk.util.PreferenceUtil;
import cn.jiguang.verifysdk.util.StringUtil;
import cn.jiguang.verifysdk.report.StatReporter;
import jcore.bridge.api.JCoreHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Holds the executors, flags, handlers and static instance shared by every request; subclasses
 * supply authorization checks, login preparation, page events and retry policy through the
 * abstract hooks.
 */
public abstract class BaseVerifyManager {

    /**
     * While this is true, switchWifi returns before it reads the server wifi setting or touches
     * the connection.
     */
    private boolean localWifiSwitch = true;

    /**
     * Five shared worker threads run request setup, the config check task from preloadConfig, the
     * setup task from localInit and anything passed to execute.
     */
    public ExecutorService fixedThreadPool = Executors.newFixedThreadPool(5);
    /**
     * Runs PreLoginTask instances one at a time, in the order they were submitted.
     */
    public ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Used only by preloadConfig, for the thread that blocks on the config task for up to the
     * timeout.
     */
    private ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * Set once through setInstance; LoginHandler reaches mainHandler through it, so it must be set
     * before any session code is handled.
     */
    private static volatile BaseVerifyManager instance;
    /**
     * Set to "prelogin_info" or "logintoken_info" by the latest preLogin or loginAuth that passed
     * its checks. LoginHandler and mainHandler read it to word 6001 and to pick the finishing
     * step, so it reflects the last request started, not the session being handled.
     */
    public String requestType;

    /**
     * Passed as the first argument of shouldSkipLogin before each carrier login.
     */
    private boolean mobileNetPreferred = false;

    /**
     * Handed to the CM, CT and CU helpers respectively by loginByCarrier just before each login
     * call.
     */
    public String cmAppId;
    public String ctAppId;
    public String cuAppId;
    /**
     * These static registrations pass a listener to the matching helper's or ConfigManager's
     * static setter, and they need no instance.
     */
    public static void registerCuListener(final CuAuthHelper.Listener callback) {
        CuAuthHelper.setListener(callback);
    }

    public static void registerCtListener(final CtAuthHelper.Listener callback) {
        CtAuthHelper.setListener(callback);
    }

    public static void registerCmListener(final CmCarrierManager.Listener callback) {
        CmCarrierManager.setListener(callback);
    }

    public static void registerCmCallback(final ConfigManager.ConfigCallback listener){
        ConfigManager.setConfigListener(listener);
    }

    /**
     * Returns null until setInstance has been given a manager.
     */
    public static BaseVerifyManager getInstance() {
        return instance;
    }

    /**
     * Double-checked locking on the class: the first call made while no instance is stored sets
     * it, and once it is set, later calls change nothing.
     */
    public static void setInstance(BaseVerifyManager manager) {
        if (BaseVerifyManager.instance == null) {
            synchronized (BaseVerifyManager.class) {
                if (BaseVerifyManager.instance == null) {
                    BaseVerifyManager.instance = manager;
                }
            }
        }
    }

    /**
     * Switches debug output in JCore and in this SDK's Logger together.
     */
    public static void setDebugMode(boolean debug) {
        JCoreHelper.setDebug(debug);
        Logger.debugMode = debug;
    }

    /**
     * If a Throwable escapes the looper, it is logged and the thread ends instead of reaching the
     * uncaught-exception handler; getVerifyHandler then sees the dead thread and starts a new one.
     */
    public static class VerifyHandlerThread extends HandlerThread {

        public VerifyHandlerThread(String name) {
            super(name);
        }

        public void run() {
            try {
                super.run();
            } catch (Throwable e) {
                Logger.error("JVerificationInterface", "handler thread run e:" + e);
            }
        }
    }

    /**
     * Starts the init chain: localInit runs first; then, only in the app's main process,
     * InitCallback runs preloadConfig and ConfigCallback reports the final code to callback. The
     * InitTimer started here is stopped and reported in ConfigCallback.
     */
    public void initVerify(Context context, int timeout, DismissCallback<String> callback){
        InitTimer initTimer = new InitTimer(System.currentTimeMillis()/1000);
        initTimer.start();
        // A failed local init ends the call with 8004 before any config work; a null context takes
        // this path unless an earlier call already finished local init.
        if (!this.localInit(context)) {
            if (callback != null){
                callback.onResult(8004,"local init failed.");
            }
            return;
        }

        final int clampedTimeout = this.clampTimeout(timeout);
        // The process check uses the application context that localInit stored, while InitCallback
        // keeps the caller's context for config loading and the timer report.
        this.checkSameProcess(this.context, new InitCallback(this,context, clampedTimeout, initTimer, callback));
    }

    /**
     * Called synchronously from localInit with the application context, and only when running in
     * the main process.
     */
    public abstract void onLocalInit(Context context);

    // Falls back to 10 seconds when the timeout is not in (0, 30000]
    protected int clampTimeout(int timeout) {
        // Example: -1 and 30001 both give 10000, while 30000 is kept as it is.
        return timeout <= 0 || timeout > 30000 ? 10000 : timeout;
    }


    /**
     * Validates environment and authorization, claims the preLogin slot, then fetches config and
     * calls the operator's helper on background threads. The first code posted for the session
     * decides what the listener receives.
     */
    public void preLogin(final Context context, int timeout, final ListenerHolder listener) {
        try {
            final int clampedTimeout = this.clampTimeout(timeout);
            Handler handler = this.getVerifyHandler();
            long timeoutMillis = clampedTimeout;
            // The session carries the verify handler, so every code sent through it is handled by
            // LoginHandler on the handler thread.
            final LoginSession session = new LoginSession(context, handler, LoginSession.CallType.PreLogin, System.currentTimeMillis() / 1000L, timeoutMillis);
            session.requestState = new RequestState(session.callType, session.state, session.startTime, session.timeoutMillis);
            session.requestState.markStart();
            // These early returns leave preLoginRunning untouched; on failure, checkEnvironment
            // has already reported the code to the state and the listener.
            if (!this.checkEnvironment(context, listener, session.requestState)) {
                return;
            }

            if (!this.isAuthorizable(listener, session.requestState)) {
                return;
            }

            // A running loginAuth blocks preLogin with 6004. Otherwise getAndSet claims the
            // preLogin slot atomically, so a second concurrent preLogin sees true and gets 7002.
            if (this.loginRunning.get()) {
                session.requestState.code = 6004;
                session.requestState.message = "authorization requesting, please try again later";
                listener.dispatchEvent(6004, "authorization requesting, please try again later");
                session.requestState.report(context);
            } else if (this.preLoginRunning.getAndSet(true)) {
                session.requestState.code = 7002;
                session.requestState.message = "preLogin requesting, please try again later";
                listener.dispatchEvent(7002, "preLogin requesting, please try again later");
                session.requestState.report(context);
            } else {
                this.requestType = "prelogin_info";
                // Within this class only this listener clears preLoginRunning, so the slot is
                // freed only once a result code reaches the listener; the delayed 2005 below
                // provides such a code when no other arrives.
                session.setListener(new LoginEventListener() {
                    public void onResult(int code, String msg, String operator) {
                        Logger.debug("JVerificationInterface", "preLogin verifyCall done:" + session);
                        BaseVerifyManager.this.preLoginRunning.set(false);
                        listener.dispatchEvent(code, msg, operator, session.phoneNumber);
                    }
                });
                Logger.debug("JVerificationInterface", "preLogin verifyCall:" + session);
                // Queues the timeout code on the verify handler. LoginHandler removes it when
                // another code settles the session first, and drops any code that arrives after it
                // has fired.
                session.sendDelayed(2005, timeoutMillis);
                // A fixed-pool thread does the waiting, so the caller returns at once; the carrier
                // work itself runs on singleThreadExecutor.
                this.fixedThreadPool.execute(new Runnable() {
                    public void run() {
                        FutureTask task = new FutureTask(BaseVerifyManager.this.new PreLoginTask(session));
                        BaseVerifyManager.this.singleThreadExecutor.execute(task);

                        try {
                            // The Boolean result is not read. The wait only bounds the task by the
                            // same timeout: on timeout the task is cancelled with interruption,
                            // and any other failure is reported as 7001.
                            task.get(clampedTimeout, TimeUnit.MILLISECONDS);
                        } catch (TimeoutException e) {
                            task.cancel(true);
                        } catch (Throwable e) {
                            session.sendMsg(7001);
                        }

                    }
                });
            }

        } catch (Throwable e) {
            // Errors on this path are only logged and no code reaches the listener.
            Logger.errorWithCause("JVerificationInterface", "preLogin unknown error :", e);
        }
    }

    /**
     * Mirrors preLogin with the slot roles swapped. It tells the subclass the login flow is
     * starting, then lets prepareLogin decide on a fixed-pool thread whether the carrier login
     * runs.
     */
    public void loginAuth(Context context, LoginParams loginParams, ListenerHolder listener) {
        try {
            int timeout = loginParams.getTimeout();
            final boolean autoFinish = loginParams.isAutoFinish();
            // Wraps the page-event listener from loginParams so startLogin can receive it as an
            // AuthPageEventListener.
            final ListenerHolder pageEventListener = new ListenerHolder(loginParams.getListener(),
                    ListenerHolder.ListenerType.AUTHPAGEEVENTLISTENER);

            final int clampedTimeout = this.clampTimeout(timeout);
            Handler handler = this.getVerifyHandler();
            long timeoutMillis = clampedTimeout;
            final LoginSession session = new LoginSession(context, handler, LoginSession.CallType.LoginAuth, System.currentTimeMillis() / 1000L, timeoutMillis);
            session.requestState = new RequestState(session.callType, session.state, session.startTime, session.timeoutMillis);
            if (!this.checkEnvironment(context, listener, session.requestState)) {
                return;
            }

            if (!this.isAuthorizable(listener, session.requestState)) {
                return;
            }

            // A running preLogin blocks with 7002; getAndSet then claims the login slot, and a
            // concurrent loginAuth gets 6004.
            if (this.preLoginRunning.get()) {
                session.requestState.code = 7002;
                session.requestState.message = "preLogin requesting, please try again later";
                listener.dispatchEvent(7002, "preLogin requesting, please try again later");
                session.requestState.report(context);
            } else if (this.loginRunning.getAndSet(true)) {
                session.requestState.code = 6004;
                session.requestState.message = "authorization requesting, please try again later";
                listener.dispatchEvent(6004, "authorization requesting, please try again later");
                session.requestState.report(context);
            } else {
                this.requestType = "logintoken_info";
                session.autoFinish = autoFinish;
                Logger.debug("JVerificationInterface", "loginAuth verifyCall:" + session);
                // startLogin runs on the caller's thread, before the result listener and timeout
                // are set up.
                this.startLogin((AuthPageEventListener)pageEventListener.getListener());
                session.setListener(new LoginEventListener() {
                    public void onResult(int code, String msg, String token) {
                        // onLoginFinished(false) runs before the slot is released. When
                        // hasRetryLogin returns true, loginRunning stays set, so new preLogin and
                        // loginAuth calls keep getting 6004 until something else clears it.
                        BaseVerifyManager.this.onLoginFinished(false);
                        Logger.debug("JVerificationInterface", "loginAuth verifyCall done:" + session);
                        if (!BaseVerifyManager.this.hasRetryLogin()) {
                            BaseVerifyManager.this.loginRunning.set(false);
                        }

                        listener.dispatchEvent(code, msg, token);
                    }
                });
                session.sendDelayed(2005, timeoutMillis);
                this.fixedThreadPool.execute(new Runnable() {
                    public void run() {
                        // When prepareLogin returns false, no carrier call is made; the session
                        // then ends only through a code sent elsewhere or through the 2005
                        // timeout.
                        if (BaseVerifyManager.this.prepareLogin(session)) {
                            BaseVerifyManager.this.loginByCarrier(session.config, session);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            // Logged at debug level only; the listener is not notified.
            Logger.debug("JVerificationInterface", "loginAuth error:" + e);
        }
    }

    /**
     * Same as initVerify with a 10000 ms timeout.
     */
    public void initSdk(Context context, DismissCallback<String> callback) {
        initVerify(context, 10000, callback);
    }

    public abstract void requestAuth(Context context, int timeout, ListenerHolder listener);

    public abstract void requestConfig(boolean fromCache, DismissCallback<String> callback);

    /**
     * Returns whether loginByCarrier runs for the session; when it returns true, session.config
     * must be set, because the CM branch reads cmConfig from it.
     */
    protected abstract boolean prepareLogin(LoginSession session);


    /**
     * Chooses the helper from OperatorUtil's operator string: CT, CM and CU each log in through
     * their helper and return, and any other value sends 6001. A recognised operator whose helper
     * instance is null falls through to 2018; for example, CU with no helper ends with "Local
     * unsupported CU".
     */
    private void loginByCarrier(PreLoginResult result, LoginSession logicRequest) {
        String netOperator = OperatorUtil.getOperator(logicRequest.appContext);
        Logger.debug("JVerificationInterface", "android get net operator=" + netOperator);
        if (shouldSkipLogin(mobileNetPreferred, logicRequest)) {
            return;
        }

        if ("CT".equals(netOperator)) {
            CtAuthHelper ctHelper = CtAuthHelper.getInstance(logicRequest.appContext);
            if (ctHelper != null) {
                ctHelper.setAppId(ctAppId);
                ctHelper.login(this.context, logicRequest);
                return;
            }
        } else if ("CM".equals(netOperator)) {
            CmCarrierManager cmHelper = CmCarrierManager.getInstance(this.context);
            if (cmHelper != null) {
                cmHelper.setAppId(cmAppId);
                PreLoginResult.CmConfig cmConfig = result.cmConfig;
                // The assignment inside the call stores the CM app id on the session, and
                // LoginHandler later writes it into the token JSON as appId.
                cmHelper.login(logicRequest.appId = cmConfig.appId, cmConfig.appKey, logicRequest);
                return;
            }
        } else if ("CU".equals(netOperator)) {
            CuAuthHelper cuHelper = CuAuthHelper.getInstance(this.context);
            if (cuHelper != null) {
                cuHelper.setAppId(cuAppId);
                cuHelper.login(logicRequest);
                return;
            }
        } else {
            logicRequest.sendMsg(6001);
            return;
        }

        logicRequest.msg = "Local unsupported " + netOperator;
        logicRequest.sendMsg(2018);
    }

    /**
     * Checked each time a login result reaches the listener; true keeps loginRunning set.
     */
    protected abstract boolean hasRetryLogin();

    /**
     * A hook that can stop loginByCarrier before any carrier call. Returning true sends no code,
     * so the session then ends only through another code or its 2005 timeout. The default is
     * false.
     */
    protected boolean shouldSkipLogin(boolean skip, LoginSession session) {
        return  false;
    }

    protected abstract void startLogin(AuthPageEventListener pageEventListener);

    protected abstract void onLoginFinished(boolean autoExit);

    /**
     * Callable run on singleThreadExecutor for preLogin: it loads the server config for the
     * session, checks that login is supported, then starts the operator's preLogin through
     * callPreLogin.
     */
    private class PreLoginTask implements Callable {
        private LoginSession request;

        public PreLoginTask(LoginSession session) {
            this.request = session;
        }

        public Boolean runPreLogin() {
            try {
                // The config is requested with the login request type even for preLogin, and
                // session.config is read right after a true result.
                boolean configOk = ConfigManager.getInstance().getServerConfig(true, "logintoken_info", this.request);
                if (configOk) {
                    LoginSession session = this.request;
                    if (session != null) {
                        boolean loginSupported = session.config.isSupported("logintoken_info");
                        if (loginSupported) {
                            String netOperator = OperatorUtil.getOperator(this.request.appContext);
                            Logger.debug("JVerificationInterface", "android get net operator=" + netOperator);
                            BaseVerifyManager.this.callPreLogin(netOperator, this.request);
                            return true;
                        }

                        // When the config does not support login, the session ends with 4033 and
                        // this message.
                        session.msg = "appkey is not support login";
                        session.sendMsg(4033);
                        return false;
                    }
                }

                return false;
            } catch (Throwable throwable) {
                Logger.errorWithCause("JVerificationInterface", "run PreLoginTaskCallable error:", throwable);
                return false;
            }
        }

        public Object call() {
            return this.runPreLogin();
        }
    }

    /**
     * Matches loginByCarrier for preLogin: a missing session config gives 2006, an unrecognised
     * operator 7001, and a known operator whose helper is null 2018 with a "Local unsupported"
     * message.
     */
    private void callPreLogin(String operator, LoginSession session) {

        Logger.debug("JVerificationInterface", "callPreLogin  ,operator is :" + operator);
        PreLoginResult result = session.config;
        if (result == null) {
            session.sendMsg(2006);
            return;
        }

        if ("CT".equals(operator)) {
            CtAuthHelper ctHelper = CtAuthHelper.getInstance(session.appContext);
            if (ctHelper != null) {
                ctHelper.preLogin(this.context, null, session, null);
                return;
            }
        } else if ("CM".equals(operator)){
            CmCarrierManager cmHelper = CmCarrierManager.getInstance(this.context);
            if (cmHelper != null) {
                PreLoginResult.CmConfig cmConfig = result.cmConfig;
                cmHelper.preLogin(true, cmConfig.appId, cmConfig.appKey, session, null);
                return;
            }
        } else if ("CU".equals(operator)){
            CuAuthHelper cuHelper = CuAuthHelper.getInstance(this.context);
            if (cuHelper != null) {
                cuHelper.preLogin(null, session, null);
                return;
            }
        } else {
            session.sendMsg(7001);
            return;
        }

        session.msg = "Local unsupported " + operator;
        session.sendMsg(2018);
    }


    /**
     * True only after localInit succeeded and ConfigCallback stored a true config result.
     */
    public boolean isInitialized() {
        return this.localInited.get() && this.configReady.get();
    }

    public abstract boolean isAuthorizable(ListenerHolder listener, RequestState state);

    /**
     * Decides whether carrier verification can run now and records the inputs in a
     * VerifyEnableEvent, which is uploaded only when report is true. A null context returns false
     * without creating an event report.
     */
    public boolean checkVerifyEnable(Context context, boolean report) {
        VerifyEnableEvent event = new VerifyEnableEvent(System.currentTimeMillis() / 1000L);
        boolean enable = false;
        if (context == null) {
            Logger.error("JVerificationInterface", "[checkVerifyEnable] - context is null!");
            return false;
        }
        boolean hasSim = NetworkUtil.hasSimCard(context);
        boolean airMode = NetworkUtil.isAirplaneMode(context);
        boolean mobileNetEnabled = NetworkUtil.isMobileDataEnabled(context, false);
        int networkType = NetworkUtil.getNetworkType(context);
        StatReporter.reportEnv(7003, "是否有sim卡", hasSim);
        StatReporter.reportEnv(7004, "是否为飞行模式", airMode);
        StatReporter.reportEnv(7005, "是否打开数据流量", mobileNetEnabled);
        StatReporter.reportEnv(7006, "网络数据类型", networkType);
        // A SIM card, airplane mode off and mobile data on are all required; if any is missing,
        // the result is false.
        if (hasSim && !airMode && mobileNetEnabled) {
            String netOperator = OperatorUtil.getOperator(context);
            // With a known operator and a non-zero network type, each operator has its own minimum
            // type: CM 2, CU 3, CT 4. For example, CU at type 2 gives false, CM at type 2 gives
            // true, and any other operator string gives false. A null operator or a type of 0
            // skips this check and enables verification.
            if (netOperator != null && networkType != 0) {
                Logger.debug("JVerificationInterface", "check netOperator is :" + netOperator + ",  network type :" + networkType);
                if (netOperator.equals("CM") && networkType >= 2 || netOperator.equals("CU") && networkType >= 3 || netOperator.equals("CT") && networkType >= 4) {
                    enable = true;
                }
            } else {
                enable = true;
            }
        } else {
            Logger.info("JVerificationInterface", "has sim card = " + hasSim + " air mode = " + airMode + " mobile network enable " + mobileNetEnabled);
        }
        event.setMobileDataEnabled(mobileNetEnabled);
        event.setWifiConnected(NetworkUtil.isWifiConnected(context));
        event.setNetworkType(networkType);
        event.setEnable(enable);
        if (report) {
            event.report(context);
        }
        return enable;
    }


    /**
     * With a local cache, the callback gets 8000/true at once and the check task runs in the
     * background. Without a cache, a cached-pool thread waits up to timeout ms: 8000 if the task
     * returned true, 8005 on timeout, and 8004 when it returned false, failed or was interrupted.
     */
    final void preloadConfig(final Context context, final int timeout, final DismissCallback<Boolean> callback) {
        final FutureTask<Boolean> task = ConfigManager.getInstance().checkConfigTask(context);
        if (ConfigManager.getInstance().hasLocalCache()) {
            callback.onResult(8000, true);
            StatReporter.reportConfig(5010, "本地有缓存，反回成功，并发起检测是否需要更新配置");
            this.execute(task);
            // Applied with the cached config's wifiSwitch before the background check task has
            // finished.
            this.switchWifi(context,ConfigManager.getInstance().getCachedConfig().wifiSwitch);
        } else {
            this.execute(task);
            this.cachedThreadPool.execute(new Runnable() {
                public void run() {
                    int code = 8004;

                    boolean loaded = false;
                    try {
                        loaded = task.get(timeout, TimeUnit.MILLISECONDS);
                        if (loaded) {
                            code = 8000;
                        }
                        PreLoginResult config = ConfigManager.getInstance().getCachedConfig();
                        // Reached only when get returned; a timeout skips the wifi step.
                        if (config != null) {
                            switchWifi(context,config.wifiSwitch);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (TimeoutException e) {
                        Logger.warn("JVerificationInterface", "[configPreload] TimeoutException.");
                        code = 8005;
                    }

                    if (callback != null) {
                        callback.onResult(code, loaded);
                    }

                }
            });
        }

    }


    /**
     * Returns true at once once localInited is set. Otherwise it keeps the application context,
     * initializes JCore and the cache, runs main-process setup, and requires
     * AuthHelperFactory.init to succeed before it marks the manager as locally initialized.
     */
    public boolean localInit(Context context) {
        if (this.localInited.get()) {
            return true;
        } else if (context == null) {
            return false;
        } else {
            Logger.info("JVerificationInterface", "JVerificationInterface localInit...version:" + BuildInfo.version + " ,buildId:" + (BuildInfo.buildIdBase + BuildInfo.buildIdOffset));
            StatReporter.reportEnv(7001,"sdk 版本号",BuildInfo.version);
            StatReporter.reportEnv(7002,"buildId 版本号",BuildInfo.buildIdBase + BuildInfo.buildIdOffset);
            final Context appContext = context.getApplicationContext();
            // Stored before JCore init, so the context is kept even when a later step fails.
            this.context = appContext;
            if (!JCoreHelper.init(appContext, true)) {
                StatReporter.reportInit(1003,"JCore初始化失败");
                Logger.warn("JVerificationInterface", "localInit failed, please check integration,jCore init fail");
                return false;
            } else {
                StatReporter.reportInit(1004,"JCore初始化成功");

                CacheManager.getInstance().init(appContext);

                // Runs synchronously on this thread and only in the main process: it queues the
                // TaskFactory task, starts stat upload, clears stored data on an appKey change,
                // calls onLocalInit and reports a StatEvent.
                this.checkSameProcess(appContext, new DismissCallback<Void>() {

                    public void onResult(int code, Void unused) {
                        fixedThreadPool.execute(new TaskFactory().create());
                        StatUploader.start(appContext);
                        BaseVerifyManager.this.checkAppKeyChange(appContext);
                        BaseVerifyManager.this.onLocalInit(appContext);
                        (new StatEvent(System.currentTimeMillis() / 1000L, 0, 0)).report(appContext);
                    }
                });
                // This runs after the main-process setup above. If it fails, localInited stays
                // false and the next localInit repeats every step, the setup included.
                boolean authReady = AuthHelperFactory.init(appContext);
                if (!authReady) {
                    Logger.info("JVerificationInterface", "localInit sdk failed: aut localInit failed, local mobile channel init fail");
                    StatReporter.reportInit(1006, "本地没有供应商，初始化失败");
                    return false;
                }
                Logger.info("JVerificationInterface", "localInit sdk result:aut=" + authReady);
                // Set only after every step has passed; checkEnvironment, isInitialized and
                // cancelCarrierTasks read it.
                this.localInited.set(true);
                Logger.info("JVerificationInterface", "localInit sdk done");
                JCoreHelper.onInitDone(appContext);
                return true;
            }
        }
    }

    /**
     * Does nothing before local init; after it, cancels each of the three carrier helpers that
     * getInstance returns.
     */
    public void cancelCarrierTasks() {
        if (!this.localInited.get()) {

        } else {
            AuthHelper authHelper = CmCarrierManager.getInstance(this.context);
            if (authHelper != null) {
                authHelper.cancel();
            }

            AuthHelper cuHelper = CuAuthHelper.getInstance(this.context);
            if (cuHelper != null) {
                cuHelper.cancel();
            }

            CtAuthHelper ctHelper = CtAuthHelper.getInstance(this.context);
            if (ctHelper != null) {
                ctHelper.cancel();
            }

        }
    }

    public void execute(Runnable runnable) {
        this.fixedThreadPool.execute(runnable);
    }

    /**
     * Recreated by getVerifyHandler whenever the thread is missing or has died.
     */
    public HandlerThread handlerThread;

    private Handler handler;

    /**
     * Reuses the handler while its thread is alive. Otherwise it starts a new VerifyHandlerThread
     * when needed and binds a fresh LoginHandler to that thread's looper, using the main looper
     * when getLooper returns null.
     */
    public Handler getVerifyHandler() {
        if (this.handler != null && this.handlerThread != null && this.handlerThread.isAlive()) {
            return this.handler;
        } else {
            if (this.handlerThread == null || !this.handlerThread.isAlive()) {
                this.handlerThread = new VerifyHandlerThread("VERIFY_HANDLE");
                this.handlerThread.start();
            }

            Looper looper = this.handlerThread.getLooper();
            if (looper == null) {
                looper = Looper.getMainLooper();
            }

            this.handler = new LoginHandler(looper);
            return this.handler;
        }
    }


    /**
     * Turns a session's first result code into its message, then forwards it to mainHandler as
     * message 12 (11 for getToken). Later codes for a finished session are ignored.
     */
    public class LoginHandler extends Handler {
        LoginHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(final Message msg) {
            Logger.debug("JVerificationInterface", "login handler got msg:" + msg.what);
            // Every message sent to this handler must carry its LoginSession in obj.
            final LoginSession session = (LoginSession)msg.obj;
            // The first code for a session wins; any later one, a fired 2005 timeout included, is
            // dropped here.
            if (session.done) {
                Logger.debug("JVerificationInterface", "alreadyDone Login not send:" + msg.what);
                return;
            }

            // code is the value mainHandler receives; in the switch below, only the 6001 branch
            // changes it.
            int code = msg.what;
            boolean tokenFailed = false;
            // The raw code is recorded first; the 6000 branch may replace it with 2014.
            session.requestState.code = msg.what;
            switch (msg.what) {
                case 2005:
                    session.msg = "request timeout";
                    break;
                case 2006:
                    session.msg = "fetch config failed";
                    break;
                case 2016:
                    session.msg = "network type not supported";
                    break;
                case 2017:
                    session.msg = "carrier config invalid.";
                    // Code 2017 also starts a fresh config fetch on the shared pool and does not
                    // wait for it.
                    BaseVerifyManager.this.execute(new Runnable() {
                        public void run() {
                            ConfigManager.getInstance().fetchConfig(BaseVerifyManager.this.context, null);
                        }
                    });
                    break;
                case 6005:
                    session.msg = "login failed.Should invoke preLogin before loginAuth.";
                    break;
                case 6006:
                    session.msg = "prelogin scrip expired.";
                    break;
                case 6000:
                    // Codes 6000 and 7000 both record through DeviceInfoManager that mobile data
                    // use is allowed.
                    DeviceInfoManager.getInstance().setMobileDataAllow(BaseVerifyManager.this.context,true);
                    // On 6000, session.msg still holds the carrier token; it goes into the JSON as
                    // token and is then replaced by the encrypted result.
                    String appkey = JCoreHelper.getAppKey();
                    final long uid = JCoreHelper.getUid();
                    String token = "";
                    // With no appKey the token stays empty, so the code becomes 2014.
                    if (!TextUtils.isEmpty(appkey)) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("version", 6);
                            json.put("appId", session.appId);
                            json.put("uid", uid);
                            json.put("token", session.msg);
                            json.put("carrier", session.requestState.carrier);
                            json.put("gwAuth", session.gwAuth);
                            json.put("platform", "a");
                            json.put("time", System.currentTimeMillis() / 1000L);
                            json.put("type", "login");
                            json.put("sdk_ver", "2.6.7");

                            // si and ci are stored ids cut to characters 8 to 23 of their
                            // StringUtil.md5 value; an empty stored id is sent as an empty string.
                            String si = PreferenceUtil.getSimId(BaseVerifyManager.this.context, "");
                            json.put("si", !"".equals(si) ? StringUtil.md5(si).substring(8, 24) : si);
                            String ci = PreferenceUtil.getCardId(BaseVerifyManager.this.context, "");
                            json.put("ci", !"".equals(ci) ? StringUtil.md5(ci).substring(8, 24) : ci);
                            String phoneNumberString = session.phoneNumber;
                            //将手机号转为数字
                            int phoneNumberValue = 0;
                            try {
                                if(!TextUtils.isEmpty(phoneNumberString)){
                                    phoneNumberValue = Integer.parseInt(phoneNumberString.replaceAll("\\*", "").trim());
                                    phoneNumberValue = phoneNumberValue<<2;
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            json.put("tp",phoneNumberValue);

                            String di = JCoreHelper.getDeviceId(BaseVerifyManager.this.context);
                            json.put("di", di == null ? "" :di );
                            json.put("sm", NetworkUtil.getSimInfo(BaseVerifyManager.this.context, ""));
                            json.put("sd", PreferenceUtil.getStorageId(BaseVerifyManager.this.context, ""));
                            Logger.debug("JVerificationInterface", "code_login_succeed dataJson created");
                            String encryptKey = "";
                            // The key is likewise characters 8 to 23 of the appKey's
                            // StringUtil.md5 value, 16 characters in all.
                            encryptKey = StringUtil.md5(appkey).substring(8, 24);
                            token = CryptoUtil.encrypt(json.toString(), encryptKey);
                        }catch (Throwable e) {
                            Logger.debug("JVerificationInterface", "token encrypt error:" + e.getMessage());
                        }
                    } else {
                        Logger.debug("JVerificationInterface", "token not encrypted , appKey is:  " + appkey + " , uid is :  " + uid);
                    }
                    // Any failure while building or encrypting leaves token empty; the session
                    // then reports 2014 with the internal error message instead of 6000.
                    if (!TextUtils.isEmpty(token)) {
                        session.msg = token;
                        break;
                    } else {
                        tokenFailed = true;
                        session.requestState.code = 2014;
                        session.requestState.message = "internal error while requesting token";
                        session.msg = session.requestState.message;
                        break;
                    }
                case 6001:
                    // 6001 keeps its code for loginAuth but is reported as 7001 for preLogin,
                    // chosen by requestType; with neither type set, the message is left unchanged.
                    if ("logintoken_info".equals(BaseVerifyManager.this.requestType)) {
                        session.msg = "fetch loginToken failed";
                    } else if ("prelogin_info".equals(BaseVerifyManager.this.requestType)) {
                        session.msg = "preLogin failed";
                        code = 7001;
                    }
                    break;
                case 6002:
                    session.msg = "fetch loginToken canceled";
                    break;
                case 7000:
                    DeviceInfoManager.getInstance().setMobileDataAllow(BaseVerifyManager.this.context,true);
                    session.msg = "preLogin success";
                    break;
                case 7001:
                    session.msg = "preLogin failed";
                    break;
                default:
                    break;
            }

            // Cancels this session's pending 2005 timeout, matched by both code and session
            // object, then marks the session done so any later code is ignored.
            this.removeMessages(2005, session);
            session.markDone();
            final Message message = getInstance().mainHandler.obtainMessage();
            // GetToken sessions go out as 11 and every other call type as 12; arg1 carries the
            // final code, which is 2014 when token creation failed.
            message.what = session.callType == LoginSession.CallType.GetToken ? 11 : 12;
            message.obj = session;
            if (tokenFailed) {
                message.arg1 = 2014;
            } else {
                message.arg1 = code;
            }
            getInstance().mainHandler.sendMessage(message);

        }
    }

    /**
     * Calls back synchronously with code 0 only when the current process name equals the package
     * name. In any other process, or if either name is null, only a debug line is logged and the
     * callback never runs, so initVerify's callback gets no result there.
     */
    private void checkSameProcess(Context context, DismissCallback<Void> callback) {
        synchronized (BaseVerifyManager.this) {
            String processName = NetworkUtil.getProcessName(context);
            String packageName = context.getPackageName();
            if (processName != null && packageName != null && context.getPackageName().equals(processName)) {
                callback.onResult(0, null);
            } else {
                Logger.debug("JVerificationInterface", "need not do this in other process :" + processName);
            }
        }
    }

    /**
     * Clears stored device data and pending stats when the saved appKey is empty, is the text
     * "null", or differs from the current key ignoring case, then saves the current key. Example:
     * saved "abc" with current "ABC" leaves everything as it is.
     */
    private void checkAppKeyChange(Context context) {
        synchronized (BaseVerifyManager.this) {
            String lastAppKey = DeviceInfoManager.getInstance().getLastAppKey(context);
            String appKey = JCoreHelper.getAppKey();
            if (StringUtil.isEmpty(lastAppKey) || "null".equals(lastAppKey) || !lastAppKey.equalsIgnoreCase(appKey)) {
                Logger.info("JVerificationInterface", "We found the appKey is changed, will re-register");
                DeviceInfoManager.getInstance().clearAll(context);
                DeviceInfoManager.getInstance().setLastAppKey(context,appKey);
                StatUploader.clear(context);
                StatReporter.reportInit(1005,"appKey不相同，清空配置");
            }
        }
    }

    /**
     * Runs on the main thread, so session listeners are notified there.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            LoginSession session = (LoginSession)msg.obj;
            switch (msg.what) {
                case 11:
                    // Falls through to the break under default, so the session is only notified
                    // and its record finished.
                    session.notifyListener(msg.arg1);
                    session.finishSession();
                case 10:
                case 13:
                default:
                    break;
                // The finishing step follows the shared requestType: finishLogin for
                // logintoken_info, finishAuth for prelogin_info, and neither notification nor
                // finish otherwise.
                case 12:
                    if ("logintoken_info".equals(BaseVerifyManager.this.requestType)) {
                        session.notifyListener(msg.arg1);
                        session.finishLogin();
                    } else if ("prelogin_info".equals(BaseVerifyManager.this.requestType)) {
                        session.notifyListener(msg.arg1);
                        session.finishAuth();
                    }
            }

        }
    };

    /**
     * Checks context, local init, config and network in that order, and the first failure wins.
     * Example: local init done but config not ready gives 2002 with "config is null"; no network
     * gives 2003. The state is filled and reported only when context and state are both non-null,
     * and the listener, if given, gets the same code and message.
     */
    public boolean checkEnvironment(Context context, ListenerHolder listener, RequestState state) {
        boolean success = true;
        String errorMsg = "";
        int errorCode = 0;
        if (context == null) {
            success = false;
            errorMsg = "sdk init failed, context is null";
            errorCode = 2002;
        } else if (!this.localInited.get()) {
            success = false;
            StatReporter.reportCheck(2001,"本地还没有初始化成功");
            errorMsg = "sdk init failed";
            errorCode = 2002;
        } else if (!this.configReady.get()) {
            success = false;
            StatReporter.reportCheck(2002,"配置还没有初始化成功");
            errorMsg = "sdk init failed,config is null";
            errorCode = 2002;
        } else if (!NetworkUtil.isNetworkAvailable(context)) {
            success = false;
            StatReporter.reportCheck(2003,"没有网络");
            errorMsg = "network not reachable";
            errorCode = 2003;
        }

        if (!success) {
            if (context != null && state != null) {
                state.code = errorCode;
                state.message = errorMsg;
                state.markEnd();
                state.report(context);
            }

            if (listener != null) {
                listener.dispatchEvent(errorCode, errorMsg);
            }
        }

        return success;
    }


    public abstract void scheduleTimeout(long timeout);


    @SuppressLint("MissingPermission")
    private void switchWifi(Context context,int wifiGating){
        StatReporter.reportWifi(6001,"wifi切换开关---本地配置",localWifiSwitch);
        if (localWifiSwitch){
            return;
        }

        boolean appWifiSwitch = false;

        if (wifiGating == 0){
            appWifiSwitch = true;
        }
        StatReporter.reportWifi(6002,"wifi切换开关---后台配置",appWifiSwitch);
        if (appWifiSwitch){
            return;
        }

        try

        {
            // 设备厂商
            String manufacturer = Build.MANUFACTURER;
            int version = Integer.parseInt(Build.VERSION.RELEASE.substring(0, 1));
            StatReporter.reportWifi(6003,"设备信息",manufacturer,version);
            if (manufacturer != null && manufacturer.toLowerCase().equals("oppo") && version >= 6 && version <= 9) {
                boolean mobileDataAllow = DeviceInfoManager.getInstance().isMobileDataAllowed(context);
                boolean mobileNetEnabled = NetworkUtil.isMobileDataEnabled(context, true);
                boolean wifiConnected = NetworkUtil.isWifiConnected(context);
                StatReporter.reportWifi(6004,"网络情况",mobileDataAllow,mobileNetEnabled,wifiConnected);
                Logger.info("JVerificationInterface", "mobileDataAllow = " + mobileDataAllow + " mobileDataEnable " + mobileNetEnabled + " isWifiConnected " + wifiConnected);
                if (!mobileDataAllow && mobileNetEnabled && wifiConnected) {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                            Context.WIFI_SERVICE);
                    wifiManager.disconnect();
                    wifiManager.reconnect();
                }
            }
        } catch(Throwable e)
        {
            Logger.error("JVerificationInterface", "change wifi error:" + e.getMessage());
        }

    }

    /**
     * Slots that keep preLogin and loginAuth from running together; they are claimed with
     * getAndSet and released by the session listeners.
     */
    public AtomicBoolean preLoginRunning = new AtomicBoolean(false);
    public AtomicBoolean loginRunning = new AtomicBoolean(false);
    /**
     * Written by ConfigCallback from the preload result; together with localInited, it lets
     * checkEnvironment pass requests.
     */
    public final AtomicBoolean configReady = new AtomicBoolean();
    public final AtomicBoolean localInited = new AtomicBoolean();
    /**
     * Application context stored by localInit; the helpers and handlers use it instead of the
     * caller's context.
     */
    public Context context;
}
