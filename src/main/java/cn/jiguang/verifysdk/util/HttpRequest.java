package cn.jiguang.verifysdk.util;

import android.net.Network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request for HttpClient: the url, an optional network to send it over (null means the
 * default route), timeouts in ms and headers.
 */
public class HttpRequest {
    private final String url;
    private Network network;
    /**
     * Both timeouts default to 10 s. HttpURLConnection reads 0 as waiting without limit.
     */
    private int connectTimeout = 10000;
    private int readTimeout = 10000;
    /**
     * Headers keep insertion order. Adding a name again replaces its value, so it is never sent
     * twice.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public HttpRequest(String url) {
        this.url = url;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getUrl() {
        return url;
    }

    public Network getNetwork() {
        return network;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
