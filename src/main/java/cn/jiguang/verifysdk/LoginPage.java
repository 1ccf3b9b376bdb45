package cn.jiguang.verifysdk;

import cn.jiguang.verifysdk.api.DismissCallback;

/**
 * 登录页面，SDK 通过它从代码关闭页面
 */
public interface LoginPage {

    void onDismiss(boolean activityAnim, DismissCallback<String> callback);
}
