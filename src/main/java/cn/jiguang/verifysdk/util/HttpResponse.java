package cn.jiguang.verifysdk.util;

/**
 * Status and body of an HTTP exchange. HttpClient reports a failed exchange as status -1 with the
 * error message as body.
 */
public class HttpResponse {
    /**
     * Both fields are final. The status is the HTTP code, or -1 when no answer arrived.
     */
    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
