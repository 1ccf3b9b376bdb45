package cn.jiguang.verifysdk.auth;

import cn.jiguang.verifysdk.util.Logger;

/**
 * 调试用的登录流程记录
 */
public final class SdkDebugLog {

    public static void record(int step, String msg) {
        Logger.debug("SdkDebugLog", "step " + step + ": " + msg);
    }

    public static void complete(boolean ok) {
        Logger.debug("SdkDebugLog", "flow complete, ok=" + ok);
    }
}
