/*
 * Receives the config preload result at the end of the init chain, stores it in the manager's
 * configReady flag, stops and reports the init timer, and turns the outcome into the code and
 * message given to the caller's init callback.
 */
package cn.jiguang.verifysdk.manager;

import cn.jiguang.verifysdk.api.DismissCallback;
import cn.jiguang.verifysdk.report.StatReporter;

class ConfigCallback implements DismissCallback<Boolean> {
    ConfigCallback(InitCallback initCallback) {
        this.initCallback = initCallback;
    }

    final InitCallback initCallback;

    @Override
    public void onResult(int code, Boolean loaded) {
        this.initCallback.manager.configReady.set(loaded);
        int resultCode;
        String msg;
        // Success needs both flags; otherwise the incoming code passes through, with 8005 worded
        // as a timeout and every other code as "init failed.". The timer always gets the raw code.
        if (!this.initCallback.manager.localInited.get() || !this.initCallback.manager.configReady.get()) {
            if (code == 8005) {
                msg = "config init timeout";
                StatReporter.reportInit(1002,"配置文件初始化失败");
            } else {
                msg = "init failed.";
            }
            resultCode = code;
        } else {
            resultCode = 8000;
            msg = "config init success";
            StatReporter.reportInit(1001,"配置文件初始化成功");
        }

        this.initCallback.timer.setCode(code);
        this.initCallback.timer.stop();
        this.initCallback.timer.report(this.initCallback.context);
        if (this.initCallback.callback != null) {
            this.initCallback.callback.onResult(resultCode, msg);
        }

    }
}
