package cn.jiguang.verifysdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.verifysdk.api.AuthConfig;
import cn.jiguang.verifysdk.callback.LoginStateCallback;
import cn.jiguang.verifysdk.config.LoginResult;
import cn.jiguang.verifysdk.support.impl.SdkConfigLoader;
import cn.jiguang.verifysdk.util.Logger;

/**
 * 授权页视图：在代码中搭建页面，点击交给 CtLoginDelegate
 */
public class AuthController {

    /**
     * 页面所属运营商，带页面上显示的运营商名称
     */
    public enum Operator {
        OPERATOR_CU("中国联通"), OPERATOR_CT("中国电信"), OPERATOR_TEST_UI("测试");

        final String label;

        Operator(String label) {
            this.label = label;
        }
    }

    private final Operator operator;
    private final String mobile;
    private final boolean privacyChecked;
    private final int orientation;
    private final boolean loginDisabled;
    private View.OnClickListener clickListener;
    private CompoundButton.OnCheckedChangeListener privacyListener;
    private LoginStateCallback stateCallback;

    private ViewGroup root;
    private Button loginButton;
    private ProgressBar progress;
    private final List<View> customViews = new ArrayList<>();

    public AuthController(Operator operator, String mobile, boolean privacyChecked, int orientation, boolean loginDisabled,
                          View.OnClickListener clickListener, CompoundButton.OnCheckedChangeListener privacyListener) {
        this.operator = operator;
        this.mobile = mobile;
        this.privacyChecked = privacyChecked;
        this.orientation = orientation;
        this.loginDisabled = loginDisabled;
        this.clickListener = clickListener;
        this.privacyListener = privacyListener;
    }

    /**
     * 当前方向的配置，release 之后仍可调用
     */
    public AuthConfig getAuthConfig() {
        return SdkConfigLoader.getInstance().getConfig(orientation);
    }

    public void setLoginStateCallback(LoginStateCallback callback) {
        this.stateCallback = callback;
    }

    /**
     * 搭建页面并设为 activity 的内容；失败返回 false
     */
    public boolean initLoginPage(Activity activity) {
        try {
            LinearLayout page = new LinearLayout(activity);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER_HORIZONTAL);
            page.setBackgroundColor(Color.WHITE);
            int pad = dp(activity, 16);
            page.setPadding(pad, pad, pad, pad);

            TextView close = text(activity, "×", 26, Color.DKGRAY);
            close.setId(1001);
            close.setContentDescription("关闭");
            close.setOnClickListener(clickListener);
            page.addView(close, new LinearLayout.LayoutParams(dp(activity, 40), dp(activity, 40)));

            TextView number = text(activity, mobile, 26, Color.BLACK);
            number.setId(1003);
            number.setPadding(0, dp(activity, 32), 0, dp(activity, 8));
            page.addView(number);
            page.addView(text(activity, operator.label + "提供认证服务", 14, Color.DKGRAY));

            progress = new ProgressBar(activity);
            progress.setId(1008);
            progress.setIndeterminate(true);
            progress.setVisibility(View.GONE);
            page.addView(progress);

            loginButton = new Button(activity);
            loginButton.setId(1007);
            loginButton.setText("本机号码一键登录");
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(0xFF1565C0));
            bg.addState(new int[]{}, new ColorDrawable(0xFFE0E0E0));
            loginButton.setBackground(bg);
            loginButton.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_enabled}, {}},
                    new int[]{Color.WHITE, 0xFF616161}));
            loginButton.setOnClickListener(clickListener);
            loginButton.setEnabled(!loginDisabled);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 48));
            lp.topMargin = dp(activity, 24);
            page.addView(loginButton, lp);

            LinearLayout privacyRow = new LinearLayout(activity);
            privacyRow.setGravity(Gravity.CENTER_VERTICAL);
            CheckBox privacyBox = new CheckBox(activity);
            privacyBox.setId(1005);
            privacyBox.setChecked(privacyChecked);
            privacyBox.setOnCheckedChangeListener(privacyListener);
            privacyRow.addView(privacyBox);
            privacyRow.addView(text(activity, "登录即同意《" + operator.label + "认证服务条款》", 12, Color.DKGRAY));
            page.addView(privacyRow);

            for (final LoginResult result : getAuthConfig().getCustomViews()) {
                View v = result.view;
                if (v == null) {
                    continue;
                }
                // A page rebuilt after rotation may still hold this view.
                if (v.getParent() instanceof ViewGroup) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                v.setOnClickListener(view -> {
                    if (stateCallback != null) {
                        stateCallback.onResult(result);
                    }
                });
                customViews.add(v);
                page.addView(v);
            }

            ScrollView scroll = new ScrollView(activity);
            scroll.setFillViewport(true);
            scroll.addView(page);
            activity.setContentView(scroll);
            root = scroll;
            return true;
        } catch (Throwable e) {
            Logger.errorWithCause("AuthController", "build login page failed:", e);
            return false;
        }
    }

    /**
     * 登录中：显示进度条，按钮不可点击（不改变 enabled）
     */
    public void showLoading() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        if (loginButton != null) {
            loginButton.setClickable(false);
        }
    }

    public void hideLoading() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        if (loginButton != null) {
            loginButton.setClickable(true);
        }
    }

    public void showLoginFailed() {
        hideLoading();
        if (loginButton != null) {
            Toast.makeText(loginButton.getContext(), "登录失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void setLoginEnabled(boolean enabled) {
        if (loginButton != null) {
            loginButton.setEnabled(enabled);
        }
    }

    public void showPrivacyHint(Context context) {
        Toast.makeText(context, getAuthConfig().getPrivacyHint(), Toast.LENGTH_SHORT).show();
    }

    /**
     * 把页面从 activity 上取下，清掉控件上的监听
     */
    public void detach(Activity activity) {
        for (View v : customViews) {
            v.setOnClickListener(null);
        }
        if (root != null) {
            ((ViewGroup) root.getChildAt(0)).removeAllViews();
            if (root.getParent() instanceof ViewGroup) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
        }
    }

    public void release() {
        customViews.clear();
        root = null;
        loginButton = null;
        progress = null;
        clickListener = null;
        privacyListener = null;
        stateCallback = null;
    }

    /**
     * 页面的控件在 stop/restart 之间保留，这里只记一行日志
     */
    public void onRestart(Activity activity) {
        Logger.debug("AuthController", "login page restarted, shown=" + (root != null));
    }

    private static TextView text(Context context, String s, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
