package cn.jiguang.verifysdk.api;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.verifysdk.config.LoginResult;

/**
 * 一个屏幕方向的授权页配置
 */
public class AuthConfig {

    private boolean privacyChecked = false;

    private boolean openAnimEnabled = true;

    private boolean closeAnimEnabled = true;

    private long timeout = 0L;

    private String privacyHint = "请先阅读并勾选同意服务条款";

    private final List<LoginResult> customViews = new ArrayList<>();

    public boolean isPrivacyChecked() {
        return privacyChecked;
    }

    public boolean isOpenAnimEnabled() {
        return openAnimEnabled;
    }

    public boolean isCloseAnimEnabled() {
        return closeAnimEnabled;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getPrivacyHint() {
        return privacyHint;
    }

    /**
     * The live list: views added here are placed on the next page built with this config.
     */
    public List<LoginResult> getCustomViews() {
        return customViews;
    }
}
