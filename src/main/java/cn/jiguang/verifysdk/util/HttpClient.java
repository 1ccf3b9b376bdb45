/*
 * Performs one blocking request over HttpURLConnection for both get (null body) and post, and
 * turns both the reply and any exception into an HttpResponse of status and decoded body. When the
 * request carries a Network, that network opens the connection; otherwise the default route is
 * used. Timeouts and headers come from HttpRequest in insertion order, and the connection is
 * disconnected on every path.
 */
package cn.jiguang.verifysdk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP(S) calls. Never throws and never returns null: any failure comes back as status
 * -1 with the error message as body. Plain http is allowed.
 */
public class HttpClient {
    public static HttpResponse get(HttpRequest request) {
        return execute(request, "GET", null, null);
    }

    /**
     * Sends body encoded with charset (UTF-8 when null); the reply is read with the same charset.
     */
    public static HttpResponse post(HttpRequest request, String body, String charset) {
        return execute(request, "POST", body, charset);
    }

    private static HttpResponse execute(HttpRequest request, String method, String body, String charset) {
        String cs = charset == null ? "UTF-8" : charset;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(request.getUrl());
            // Network.openConnection binds the connection to that network, so traffic can go over
            // cellular even while Wi-Fi is the default.
            conn = (HttpURLConnection) (request.getNetwork() != null
                    ? request.getNetwork().openConnection(url) : url.openConnection());
            conn.setConnectTimeout(request.getConnectTimeout());
            conn.setReadTimeout(request.getReadTimeout());
            conn.setRequestMethod(method);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // A null body skips output entirely; an empty string still opens the stream and writes
            // zero bytes.
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(cs));
                }
            }
            int status = conn.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which can be null and then
            // gives an empty body, so a 404 comes back as (404, error text) rather than -1.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new HttpResponse(status, in == null ? "" : read(in, cs));
        } catch (Exception e) {
            Logger.warn("HttpClient", method + " " + request.getUrl() + " failed:" + e);
            // String.valueOf turns a null exception message into the text "null", so the body is
            // never null.
            return new HttpResponse(-1, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in, String charset) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream; the loop also stops on 0, and only the n bytes
            // read are copied.
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString(charset);
        }
    }
}
