package cn.jiguang.verifysdk.config;

import android.view.View;

import cn.jiguang.verifysdk.api.AuthPageCloser;

public class LoginResult {
    /**
     * loading starts false; finish defaults to false.
     */
    public boolean loading = false;
    public boolean finish;
    public View view;
    public AuthPageCloser closer;
}
