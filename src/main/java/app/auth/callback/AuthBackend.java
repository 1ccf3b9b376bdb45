package app.auth.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.auth.ResultListener;
import app.auth.util.FileUtils;
import app.auth.util.Logger;

/**
 * CU client core behind AuthClient: posts a signed request to the gateway named by the system
 * property "app.auth.endpoint" and reports one result per request through ResultDispatcher. Type 1
 * fetches an accessCode and the masked number, type 2 an accessCode only.
 */
public class AuthBackend {
    private static final int DEFAULT_TIMEOUT_MS = 8000;
    private static final AuthBackend instance = new AuthBackend();
    /** Counts requests; an answer or timeout of an older request is dropped. */
    private final AtomicInteger generation = new AtomicInteger();
    private Context context;
    private String appId;
    private String appKey;

    private AuthBackend() {
    }

    public static AuthBackend getInstance() {
        return instance;
    }

    public boolean init(Context ctx, String appId, String appKey) {
        this.context = ctx == null ? null : ctx.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
    }

    public void setDebugMode(boolean enabled) {
        Logger.setEnabled(enabled);
    }

    public void requestAuth(Context ctx, int timeoutMs, final int type, ResultListener listener) {
        ResultDispatcher.getInstance().setCallback(listener);
        final int gen = generation.incrementAndGet();
        if (ctx == null || context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            ResultDispatcher.getInstance().dispatchFailure("sdk未初始化");
            return;
        }
        final int timeout = timeoutMs <= 0 ? DEFAULT_TIMEOUT_MS : timeoutMs;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fail(gen, "请求超时");
            }
        }, timeout);
        final String id = appId;
        final String key = appKey;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = post(id, key, type, timeout);
                    if (gen == generation.get()) {
                        ResultDispatcher.getInstance().dispatchResult(result);
                    }
                } catch (SocketTimeoutException e) {
                    fail(gen, "请求超时");
                } catch (Exception e) {
                    fail(gen, e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
        }, "cu-auth").start();
    }

    private void fail(int gen, String msg) {
        if (gen == generation.get()) {
            ResultDispatcher.getInstance().dispatchFailure(msg);
        }
    }

    /** Posts the signed form; returns the result JSON or throws with the server's message. */
    private static String post(String appId, String appKey, int type, int timeout) throws Exception {
        Map<String, String> params = new TreeMap<>();
        params.put("appId", appId);
        params.put("type", String.valueOf(type));
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("nonce", UUID.randomUUID().toString().replace("-", ""));
        StringBuilder canonical = new StringBuilder();
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            canonical.append(canonical.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            form.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        form.append("sign=").append(hmacHex(appKey, canonical.toString()));

        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("app.auth.endpoint")).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            byte[] body = FileUtils.readBytes(conn.getInputStream());
            if (body == null) {
                throw new IOException("网络异常");
            }
            Logger.logInfo("gateway answer:" + new String(body, StandardCharsets.UTF_8));
            JSONObject answer = new JSONObject(new String(body, StandardCharsets.UTF_8));
            if (answer.optInt("code", -1) != 0) {
                throw new Exception(answer.optString("msg", "请求失败"));
            }
            JSONObject data = answer.getJSONObject("data");
            JSONObject resultData = new JSONObject();
            resultData.put("accessCode", data.getString("accessCode"));
            if (type == 1) {
                resultData.put("mobile", data.optString("mobile"));
            }
            JSONObject result = new JSONObject();
            result.put("resultCode", 0);
            result.put("resultMsg", answer.optString("msg"));
            result.put("resultData", resultData);
            result.put("traceId", answer.optString("traceId", params.get("nonce")));
            result.put("operatorType", "CU");
            return result.toString();
        } finally {
            conn.disconnect();
        }
    }

    private static String hmacHex(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
