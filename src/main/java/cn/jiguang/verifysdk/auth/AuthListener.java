/*
 * Receives each provider's outcome: wrapper code, carrier state and message, token, phone number
 * and extras.
 */
package cn.jiguang.verifysdk.auth;

import android.os.Bundle;

public interface AuthListener {
    void onResult(String type, String responseJsonStr, int code, String operator, int state, String msg, String token, String phoneNumber, String traceId, Bundle extras);
}
