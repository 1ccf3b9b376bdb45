/*
 * Drives the carrier login authorization page inside a delegating activity. On create it reads the
 * mobile, operator and autoFinish intent extras, checks the matching carrier helper and builds an
 * AuthController that renders the page. The close button, back presses and outside dismiss
 * requests all route through finishLoginPage, which reports a page event, finishes the activity
 * and runs a one-shot teardown guarded by pendingDismiss. A login click needs the privacy
 * checkbox, allows up to three attempts counted in retryCount, and hands off to the CU, CT or test
 * helper; results are applied on the UI thread after a short delay. loginState records progress,
 * so an orientation change, which rebuilds the controller, can restore the loading or failure
 * view.
 */
package cn.jiguang.verifysdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import cn.jiguang.verifysdk.LoginPage;
import cn.jiguang.verifysdk.api.AuthConfig;
import cn.jiguang.verifysdk.api.AuthPageCloser;
import cn.jiguang.verifysdk.api.DismissCallback;
import cn.jiguang.verifysdk.api.LoginEventListener;
import cn.jiguang.verifysdk.config.LoginResult;
import cn.jiguang.verifysdk.callback.LoginStateCallback;
import cn.jiguang.verifysdk.auth.AuthController;
import cn.jiguang.verifysdk.carrier.AuthHelper;
import cn.jiguang.verifysdk.carrier.AuthHelperFactory;
import cn.jiguang.verifysdk.carrier.CtAuthHelper;
import cn.jiguang.verifysdk.carrier.CuAuthHelper;
import cn.jiguang.verifysdk.auth.SdkDebugLog;
import cn.jiguang.verifysdk.auth.SdkState;
import cn.jiguang.verifysdk.support.impl.SdkConfigLoader;
import cn.jiguang.verifysdk.support.impl.TestUiAuthHelper;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.manager.BaseVerifyManager;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 描述：登录页面逻辑
 */
public class CtLoginDelegate extends ActivityDelegate implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, LoginPage {

    /**
     * Host activity, set in onCreate; every method below uses it, so none may run before onCreate.
     */
    private Activity activity;

    /**
     * Seeded from the current orientation's config in onCreate, updated by onCheckedChanged, and
     * carried into the rebuilt page on rotation.
     */
    private boolean privacyChecked;

    /**
     * Read from the intent and defaulting to true; when set, the activity finishes once a login
     * result has been applied.
     */
    private boolean autoFinish;

    private AuthController.Operator operator;

    private AuthHelper authHelper;

    /**
     * Last seen orientation; onConfigurationChanged rebuilds the page only when the new value
     * differs.
     */
    private int orientation;

    private String operatorName = null;

    private AuthController loginController;

    /**
     * Login attempts made so far; initLogin reuses this same counter, so the count survives page
     * rebuilds.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * Armed in onCreate and cleared by the first dismissLogin, so teardown runs at most once per
     * page even though several close paths reach it.
     */
    private AtomicBoolean pendingDismiss = new AtomicBoolean(false);

    /**
     * 返回时默认的关闭动画是否使用动画
     */
    private boolean finishOnDismiss = true;

    /**
     * 登录状态 0初始状态 1 登录中 2 登录完成 3 登录失败
     */
    private int loginState = 0;

    /**
     * 应用登录状态
     */
    private synchronized void applyLoginState() {
        // State 0 changes nothing; this replays the recorded state onto the controller made by the
        // latest initLogin.
        if (1 == loginState) {
            loginController.showLoading();
        } else if (3 == loginState) {
            loginController.showLoginFailed();
        } else if (2 == loginState) {
            loginController.hideLoading();
            // Example: after the third attempt retryCount is 3, and 3 < 3 is false, so the login
            // button stays disabled.
            loginController.setLoginEnabled(retryCount.get() < 3);
        }
    }

    /**
     * 设置登录状态
     * 0初始状态 1 登录中 2 登录完成 3 登录失败
     *
     * @param state
     */
    private synchronized void setLoginState(int state) {
        this.loginState = state;
    }

    /**
     * Builds the page for the current intent and orientation; any throwable during setup is logged
     * and the activity is finished.
     */
    private void initLogin(boolean privacyChecked) {
        Intent intent = activity.getIntent();
        try {
            String mobile = "";
            // Stays CU when the intent has no operator extra or an unrecognised one.
            operator = AuthController.Operator.OPERATOR_CU;
            if (null != intent) {
                mobile = intent.getStringExtra("mobile");
                operatorName = intent.getStringExtra("operator");
                autoFinish = intent.getBooleanExtra("autoFinish", true);

                if ("CU".equals(operatorName)) {
                    operator = AuthController.Operator.OPERATOR_CU;
                } else if ("CT".equals(operatorName)) {
                    operator = AuthController.Operator.OPERATOR_CT;
                } else if ("testUi".equals(operatorName)) {
                    operator = AuthController.Operator.OPERATOR_TEST_UI;
                }
            } else {
                Logger.info("CtLoginActivity", "null == intent");
                activity.finish();
            }

            // In the CU and CT branches the activity is finished when the shared helper is missing
            // or has no pending verify call.
            if (operator == AuthController.Operator.OPERATOR_CU) {
                CuAuthHelper cuAuthHelper = CuAuthHelper.getInstance(activity);
                if (null == cuAuthHelper) {
                    Logger.info("CtLoginActivity", "null == cuAuthHelper");
                    activity.finish();
                }
                if (!cuAuthHelper.hasVerifyCall()) {
                    Logger.info("CtLoginActivity", "cuAuthHelper hasVerifyCall == false");
                    activity.finish();
                }

            } else if (operator == AuthController.Operator.OPERATOR_CT) {
                CtAuthHelper ctAuthHelper = CtAuthHelper.getInstance(activity.getApplicationContext());
                if (null == ctAuthHelper) {
                    Logger.info("CtLoginActivity", "null == ctAuthHelper");
                    activity.finish();
                }
                if (!ctAuthHelper.hasVerifyCall()) {
                    Logger.info("CtLoginActivity", "ctAuthHelper hasVerifyCall == false");
                    activity.finish();
                }
            }

            // The factory picks a helper by operator name; for the test UI the TestUi singleton
            // then replaces it.
            authHelper = AuthHelperFactory.create(activity.getApplicationContext(), operatorName);
            if (operator == AuthController.Operator.OPERATOR_TEST_UI) {
                authHelper = TestUiAuthHelper.getInstance();
            }

            // The helpers are shared instances and keep the pending call; only the old page goes.
            if (null != loginController) {
                loginController.detach(activity);
                loginController.release();
            }
            // The last argument is true once three or more attempts have been made, so a rebuilt
            // page keeps that limit.
            this.loginController = new AuthController(operator, mobile, privacyChecked, orientation, retryCount.get() >= 3, this, this);
            // Computed once here and reused by every close path below.
            finishOnDismiss = loginController.getAuthConfig() == null || loginController.getAuthConfig().isCloseAnimEnabled();
            // Lets the controller close the page: the closer, if any, runs first with the activity
            // and view, then the page finishes when the result asks for it.
            loginController.setLoginStateCallback(new LoginStateCallback() {
                @Override
                public void onResult(LoginResult result) {
                    AuthPageCloser closer = result.closer;
                    boolean finish = result.finish;
                    if (null != closer) {
                        closer.onClose(activity, result.view);
                    }
                    if (finish) {
                        finishLoginPage(finishOnDismiss, null);
                    }
                }
            });
            // On failure the page event 6003 is sent when a helper exists, and the page closes.
            if (!loginController.initLoginPage(activity)) {
                if (null != authHelper) {
                    authHelper.onPageEvent(6003);
                }
                activity.finish();
            } else {
                if (null != authHelper) {
                    authHelper.setLoginPage(this);
                    authHelper.onPageStart();
                }
            }
            // With the open animation disabled, overridePendingTransition(0, 0) suppresses the
            // entry transition.
            boolean openAnimation = loginController.getAuthConfig() == null || loginController.getAuthConfig().isOpenAnimEnabled();
            if (!openAnimation) {
                activity.overridePendingTransition(0, 0);
            }
        } catch (Throwable e) {
            Logger.errorWithCause("CtLoginActivity", "init CtLoginActivity error:", e);
            activity.finish();
        }
    }

    /**
     * 关闭登录授权页面
     *
     * @param animation 关闭动画
     */
    private void finishLoginPage(boolean animation, final DismissCallback<String> callback) {
        // Order is page event, then activity finish, then the one-shot teardown; the later onPause
        // sees isFinishing, but pendingDismiss is already cleared.
        if (null != authHelper) {
            authHelper.onPageEvent(6002);
        }
        activity.finish();
        dismissLogin(animation, callback);
    }

    private boolean canRetry() {
        // Counts the attempt before testing it: clicks one to three return true, and the fourth
        // and later return false, so those clicks do nothing.
        return retryCount.addAndGet(1) <= 3;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the field changes here; the next login click reads it.
        this.privacyChecked = isChecked;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            /*
            关闭按钮
             */
            case 1001:
                finishLoginPage(finishOnDismiss, null);
                break;
            /*
            登录按钮
             */
            case 1007:
                // An unchecked box shows the hint without using up an attempt.
                if (!privacyChecked) {
                    loginController.showPrivacyHint(activity.getApplicationContext());
                } else {
                    boolean hasRetriesLeft = canRetry();
                    if (hasRetriesLeft) {
                        // Loading is shown and state 1 is recorded before the helper call, so a
                        // rotation during the request restores the spinner.
                        loginController.showLoading();
                        setLoginState(1);
                        SdkDebugLog.record(8, "login button clicked.");
                        try {
                            if (operator == AuthController.Operator.OPERATOR_CU) {
                                CuAuthHelper cuAuthHelper = CuAuthHelper.getInstance(activity);
                                // The result is handled on a new thread that sleeps 300 ms and
                                // then posts the UI changes to the main thread with runOnUiThread.
                                cuAuthHelper.login(new LoginEventListener() {
                                    @Override
                                    public void onResult(int code, String content, final String operator) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(300);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loginController.hideLoading();
                                                        loginController.setLoginEnabled(retryCount.get() < 3);
                                                        // State 2 is recorded whatever code came back, so a
                                                        // rebuilt page shows the finished view.
                                                        setLoginState(2);
                                                        if (autoFinish) {
                                                            activity.finish();
                                                        }
                                                    }
                                                });
                                            }
                                        }, "CtLoginActivity").start();
                                    }
                                });
                            } else if (operator == AuthController.Operator.OPERATOR_CT) {
                                CtAuthHelper ctAuthHelper = CtAuthHelper.getInstance(activity.getApplicationContext());
                                // When the CT helper is missing, nothing is started and the
                                // loading state remains.
                                if (null != ctAuthHelper) {
                                    ctAuthHelper.login(new LoginEventListener() {
                                        @Override
                                        public void onResult(int code, String content, final String operator) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Thread.sleep(300);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            loginController.setLoginEnabled(retryCount.get() < 3);
                                                            loginController.hideLoading();
                                                            setLoginState(2);
                                                            if (autoFinish) {
                                                                activity.finish();
                                                            }
                                                        }
                                                    });
                                                }
                                            }, "CtLoginActivity").start();
                                        }
                                    });
                                }
                            } else if (operator == AuthController.Operator.OPERATOR_TEST_UI) {
                                // The test helper is called from a background thread after a
                                // two-second wait, and its result hides the loading view on the UI
                                // thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            TimeUnit.SECONDS.sleep(2);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        TestUiAuthHelper.getInstance().login(new LoginEventListener() {
                                            @Override
                                            public void onResult(int code, final String content, String operator) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loginController.hideLoading();
                                                        setLoginState(2);
                                                        if (autoFinish) {
                                                            activity.finish();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }, "testUi").start();
                            }
                        } catch (Throwable th) {
                            // Any throwable while starting login shows the failure view and
                            // records state 3 for replay after a rotation.
                            Logger.warn("CtLoginActivity", "click login button error:" + th);
                            loginController.showLoginFailed();
                            setLoginState(3);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 关闭登录界面
     *
     * @param activityAnim 关闭动画
     */
    private void dismissLogin(boolean activityAnim, DismissCallback<String> callback) {
        // getAndSet(false) lets only the first caller through; later calls from onPause or a
        // second close do nothing, and their callback is not invoked.
        if (pendingDismiss.getAndSet(false)) {

            // Passing (0, 0) removes the close transition when animation is off.
            if (!activityAnim) {
                activity.overridePendingTransition(0, 0);
            }

            // Setup may have failed before the controller was made; the rest of the teardown still runs.
            if (null != loginController) {
                loginController.detach(activity);

                loginController.release();
            }

            if (null != authHelper) {
                authHelper.onPageClose();
                authHelper.release();
            }

            // The verify manager's timeout comes from the page config, or is 0 when there is no
            // controller or no config.
            AuthConfig currentConfig = null == loginController ? null : loginController.getAuthConfig();
            BaseVerifyManager.getInstance().scheduleTimeout(currentConfig == null ? 0L : currentConfig.getTimeout());
            SdkDebugLog.record(1, "login activity closed.");
            SdkDebugLog.complete(true);
            // Clears the shared page-showing and login-running flags once the page is torn down.
            SdkState.pageShowing.set(false);
            BaseVerifyManager.getInstance().loginRunning.set(false);
            if (null != callback) {
                callback.onResult(0, "dismiss finished.");
            }
        }
    }

    @Override
    public void onRestart(Activity activitySelf) {
        // Relies on initLogin having created a controller.
        loginController.onRestart(activitySelf);
    }

    /**
     * Close request arriving through the LoginPage interface; the callback gets (0, "dismiss
     * finished.") only if this call performs the teardown.
     */
    @Override
    public void onDismiss(boolean activityAnim, final DismissCallback<String> callback) {
        finishLoginPage(activityAnim, callback);
    }

    @Override
    public void onConfigurationChanged(Activity activitySelf, Configuration newConfig, SuperInvoker superInvoker) {
        // The superclass handler runs before any rebuild.
        superInvoker.invoke();
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            // Rebuilds the controller for the new orientation with the current checkbox state,
            // then replays the login state onto it.
            initLogin(privacyChecked);
            applyLoginState();
        }
    }

    @Override
    public void onCreate(final Activity activitySelf, Bundle savedInstanceState) {
        // activity must be set before the configuration is read and before initLogin, which
        // depends on it.
        activity = activitySelf;
        orientation = activity.getResources().getConfiguration().orientation;
        privacyChecked = SdkConfigLoader.getInstance().getConfig(orientation).isPrivacyChecked();
        // Arms the one-shot teardown before setup, so onPause still cleans up if a setup failure
        // finishes the activity.
        pendingDismiss.set(true);
        initLogin(privacyChecked);
    }

    @Override
    public void onBackPressed(Activity activitySelf, SuperInvoker superInvoker) {
        finishLoginPage(finishOnDismiss, null);
    }

    @Override
    public void onPause(final Activity activitySelf) {
        // Covers finishes that bypass finishLoginPage, such as the finish() calls in initLogin or
        // after an autoFinish login.
        if (activitySelf.isFinishing()) {
            dismissLogin(finishOnDismiss, null);
        }
    }
}
