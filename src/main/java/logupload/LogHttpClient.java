/*
 * Sends one form-encoded POST with fixed 10-second connect and read timeouts and reads the body
 * only for statuses 200 through 299. Every other status, as well as any exception, gives an empty
 * string, and the connection is disconnected on every path.
 */
package logupload;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts an already URL-encoded log payload. Returns the response body on 2xx and "" on any error;
 * never throws.
 */
class LogHttpClient {
    private static final int TIMEOUT_MS = 10000;

    static String send(Context context, String url, String payload) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            // setDoOutput must be set before getOutputStream; the payload is written as UTF-8
            // bytes without any further encoding.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(payload.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // A 302, 404 or 500 gives the same empty string as a network error or an empty 2xx
            // body, so callers cannot tell these apart.
            if (status < 200 || status > 299) {
                return "";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                // read returns -1 at end of stream; the loop also stops on 0, and only the n bytes
                // read are copied.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
