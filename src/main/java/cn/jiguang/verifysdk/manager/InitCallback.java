package cn.jiguang.verifysdk.manager;

import android.content.Context;

import cn.jiguang.verifysdk.api.DismissCallback;
import cn.jiguang.verifysdk.core.stat.InitTimer;

/**
 * Runs once the main-process check passes: starts the config preload with the already-clamped
 * timeout and hands the result to ConfigCallback.
 */
class InitCallback implements DismissCallback<Void> {
    InitCallback(BaseVerifyManager manager, Context ctx, int to, InitTimer t, DismissCallback<String> cb) {
        this.outer = manager;
        this.context = ctx;
        this.timeout = to;
        this.timer = t;
        this.callback = cb;
    }

    final BaseVerifyManager outer;
    final Context context;
    final int timeout;
    final InitTimer timer;
    final DismissCallback<String> callback;

    @Override
    public void onResult(int code, Void unused) {
        this.outer.preloadConfig(this.context, this.timeout, new ConfigCallback(this));
    }

}
