/*
 * Receives a LoginResult through its single onResult call.
 */
package cn.jiguang.verifysdk.callback;

import cn.jiguang.verifysdk.config.LoginResult;

/**
 * 授权页自定义控件被点击时回调
 */
public interface LoginStateCallback {

    void onResult(LoginResult result);
}
