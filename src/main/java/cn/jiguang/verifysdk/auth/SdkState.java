package cn.jiguang.verifysdk.auth;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDK 的全局状态
 */
public final class SdkState {

    /**
     * 授权页是否正在显示；打开页面的一方置 true，页面关闭时置 false
     */
    public static final AtomicBoolean pageShowing = new AtomicBoolean();
}
