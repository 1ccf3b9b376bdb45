/*
 * Carries initVerify's arguments across the same-process check. When that check calls onResult, it
 * starts config preloading and wraps itself in a ConfigCallback, so the timer, context and user
 * callback reach the final result.
 */
package cn.jiguang.verifysdk.manager;

import android.content.Context;

import cn.jiguang.verifysdk.api.DismissCallback;
import cn.jiguang.verifysdk.core.stat.InitTimer;

class InitCallback implements DismissCallback<Void> {
    InitCallback(BaseVerifyManager manager, Context context, int timeout, InitTimer timer,
                 DismissCallback<String> callback) {
        this.manager = manager;
        this.context = context;
        this.timeout = timeout;
        this.timer = timer;
        this.callback = callback;
    }

    final BaseVerifyManager manager;
    final Context context;
    final int timeout;
    final InitTimer timer;
    final DismissCallback<String> callback;

    @Override
    public void onResult(int code, Void unused) {
        this.manager.preloadConfig(this.context, this.timeout, new ConfigCallback(this));
    }

}
