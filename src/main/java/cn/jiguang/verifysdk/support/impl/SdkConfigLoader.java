package cn.jiguang.verifysdk.support.impl;

import android.content.res.Configuration;

import cn.jiguang.verifysdk.api.AuthConfig;

/**
 * 授权页配置：竖屏和横屏各一份
 */
public class SdkConfigLoader {

    /**
     * Both configs live as long as the process, so changes made to a returned config are seen by
     * every later caller with that orientation.
     */
    private static final SdkConfigLoader INSTANCE = new SdkConfigLoader();

    private final AuthConfig portrait = new AuthConfig();

    private final AuthConfig landscape = new AuthConfig();

    public static SdkConfigLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Never null: landscape gets its own config, every other orientation the portrait one.
     */
    public AuthConfig getConfig(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? landscape : portrait;
    }
}
