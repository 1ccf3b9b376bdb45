package cn.jiguang.verifysdk.api;

/**
 * Events of the auth page (shown, closed, cancelled).
 */
public interface AuthPageEventListener {
    void onEvent(int code, String content);
}
