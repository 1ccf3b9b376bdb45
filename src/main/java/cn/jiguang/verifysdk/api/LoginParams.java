package cn.jiguang.verifysdk.api;

/**
 * Options for loginAuth: timeout in ms, whether the page closes itself after a result, and the page-event listener.
 */
public class LoginParams {
    private final int timeout;
    private final boolean autoFinish;
    private final AuthPageEventListener listener;

    public LoginParams(int timeout, boolean autoFinish, AuthPageEventListener listener) {
        this.timeout = timeout;
        this.autoFinish = autoFinish;
        this.listener = listener;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isAutoFinish() {
        return autoFinish;
    }

    public AuthPageEventListener getListener() {
        return listener;
    }
}
