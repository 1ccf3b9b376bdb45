package cn.jiguang.verifysdk.util;

import android.util.Pair;

import cn.jiguang.verifysdk.config.ConfigManager;

import org.json.JSONObject;

/**
 * Sends the config request to the config endpoint through HttpClient. Returns (0, json) when the
 * server's "code" is 0, else (code, msg); a non-JSON answer gives (HTTP status, body), and a failed
 * exchange (-1, error).
 */
public class ConfigRequest {
    /** Told onStart and onEnd of every config request (BaseVerifyManager.registerCmCallback). */
    private static volatile ConfigManager.ConfigCallback listener;

    private final String url;

    public ConfigRequest(String url) {
        this.url = url;
    }

    public static void setListener(ConfigManager.ConfigCallback l) {
        listener = l;
    }

    /** POSTs body (ConfigManager always asks for POST; the appKey travels in the body); cb may be null. */
    public Pair<Integer, String> request(String body, String appKey, boolean post, ConfigManager.ConfigCallback cb) {
        // The static listener is snapshotted here, so onEnd goes to the same callbacks as onStart
        // even if setListener runs mid-request.
        ConfigManager.ConfigCallback[] told = {cb, listener};
        for (ConfigManager.ConfigCallback c : told) {
            if (c != null) {
                c.onStart();
            }
        }
        try {
            HttpRequest req = new HttpRequest(url);
            req.addHeader("Content-Type", "application/json;charset=utf-8");
            // A failed exchange has status -1 with the error message as body. That message
            // normally fails JSON parsing, so the result is (-1, message).
            HttpResponse res = HttpClient.post(req, body, null);
            String text = res.getBody();
            JSONObject json;
            try {
                json = new JSONObject(text);
            } catch (Exception e) {
                return new Pair<>(res.getStatusCode(), text);
            }
            // A JSON answer without "code" counts as -1, so only an explicit 0 is success.
            int code = json.optInt("code", -1);
            return code == 0 ? new Pair<>(0, text) : new Pair<>(code, json.optString("msg", text));
        } finally {
            // Runs on every return and exception inside the try, so each onStart is paired with an
            // onEnd.
            for (ConfigManager.ConfigCallback c : told) {
                if (c != null) {
                    c.onEnd();
                }
            }
        }
    }
}
