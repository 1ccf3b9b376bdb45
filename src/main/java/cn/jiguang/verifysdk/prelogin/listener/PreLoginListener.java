package cn.jiguang.verifysdk.prelogin.listener;

/**
 * preLogin result; extras are the operator and the masked phone number.
 */
public interface PreLoginListener {
    /**
     * Read by position: extras[0] is the operator, extras[1] the masked number.
     */
    void onResult(int code, String content, Object... extras);
}
