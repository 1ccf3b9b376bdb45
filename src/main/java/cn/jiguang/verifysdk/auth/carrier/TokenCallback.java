package cn.jiguang.verifysdk.auth.carrier;

/**
 * Result of CarrierAuthManager.preAuth: onSuccess(code, accessCode, message, operatorType) or
 * onFailure(code, message).
 */
public interface TokenCallback {
    void onSuccess(int resultCode, String accessCode, String resultMessage, String operatorType);

    void onFailure(int resultCode, String resultMessage);
}
