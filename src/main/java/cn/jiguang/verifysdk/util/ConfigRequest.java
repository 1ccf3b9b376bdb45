package cn.jiguang.verifysdk.util;

import android.util.Pair;

import cn.jiguang.verifysdk.config.ConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Sends the config request to the config endpoint. Returns (0, json) when the server's "code" is 0,
 * else (code, msg); a non-JSON answer gives (HTTP status, body).
 */
public class ConfigRequest {
    private final String url;

    public ConfigRequest(String url) {
        this.url = url;
    }

    /** POSTs body when post is true (GET otherwise), with the appKey as a header; cb may be null. */
    public Pair<Integer, String> request(String body, String appKey, boolean post, ConfigManager.ConfigCallback cb)
            throws Exception {
        if (cb != null) {
            cb.onStart();
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            conn.setRequestProperty("X-App-Key", appKey);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; in != null && (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            String text = buf.toString("UTF-8");
            JSONObject json;
            try {
                json = new JSONObject(text);
            } catch (Exception e) {
                return new Pair<>(status, text);
            }
            int code = json.optInt("code", -1);
            return code == 0 ? new Pair<>(0, text) : new Pair<>(code, json.optString("msg", text));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (cb != null) {
                cb.onEnd();
            }
        }
    }
}
