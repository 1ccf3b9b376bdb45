/*
 * Adapts the SDK's a(code, json) callback to onSdkResult, always passing true as the result flag.
 */
package cn.jiguang.verifysdk.auth.cm;

import f.a.a.a.d.e_2;

import org.json.JSONObject;

public abstract class CmAuthCallback implements e_2 {
    @Override
    public void a(int code, JSONObject jsonObject) {
        onSdkResult(true, code, jsonObject);
    }

    public abstract void onSdkResult(boolean result, int code, JSONObject jsonObject);

}
