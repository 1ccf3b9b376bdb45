package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the CU gateway that app.auth.callback.AuthBackend posts to: checks the appId against
 * {@link StandInApps#CU_APP_ID} and the HMAC-SHA256 sign (key {@link StandInApps#CU_APP_KEY}, over the
 * sorted "k=v&amp;..." params without sign), then answers
 * accessCode = StandInDevice.code(CU_APP_KEY, appId|type|nonce) and, for type 1, the masked CU number.
 */
public class CuGatewayEndpoint implements HttpHandler {
    /** Milliseconds to wait before answering (drives the client's timeout). */
    public static volatile long delayMs;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>(StandInServer.form(StandInServer.readBody(exchange)));
        if (delayMs > 0) {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException ignored) {
            }
        }
        String sign = params.remove("sign");
        StringBuilder canonical = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            canonical.append(canonical.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        JSONObject answer = new JSONObject();
        try {
            String appId = params.get("appId");
            String nonce = params.get("nonce");
            if (!StandInApps.CU_APP_ID.equals(appId)) {
                answer.put("code", 1).put("msg", "应用无效");
            } else if (!StandInDevice.code(StandInApps.CU_APP_KEY, canonical.toString()).equals(sign)) {
                answer.put("code", 1).put("msg", "验签失败");
            } else {
                JSONObject data = new JSONObject();
                data.put("accessCode", StandInDevice.code(StandInApps.CU_APP_KEY, appId + "|" + params.get("type") + "|" + nonce));
                if ("1".equals(params.get("type"))) {
                    data.put("mobile", StandInApps.mask(StandInApps.CU_NUMBER));
                }
                answer.put("code", 0).put("msg", "success").put("data", data).put("traceId", nonce);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        StandInServer.respond(exchange, 200, answer.toString());
    }
}
