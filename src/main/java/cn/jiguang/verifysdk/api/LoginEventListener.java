package cn.jiguang.verifysdk.api;

/**
 * Result of one verify request: code, message or token, and the operator.
 */
public interface LoginEventListener {
    void onResult(int code, String content, String operator);
}
