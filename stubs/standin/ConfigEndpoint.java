package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Stand-in for the SDK's config server. Takes POST {appKey, appSign, channels, sdkVer}. For
 * {@link StandInApps#APP_KEY} it answers {"code":0,"wifiSwitch":0,"apis":{api:{"enable","expire"}},
 * "cm"/"ct"/"cu":{"appId","appKey"}} with the operators' credentials and an expiry one day ahead;
 * for any other appKey {"code":3001,"msg":...}.
 */
public class ConfigEndpoint implements HttpHandler {
    /** Test knob: the answer is held back this many ms (init timeout 8005). */
    public static volatile long delayMillis = 0;
    /** Test knob: false turns "logintoken_info" off in the config (4033). */
    public static volatile boolean loginAllowed = true;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(StandInServer.readBody(exchange));
            if (delayMillis > 0) {
                Thread.sleep(delayMillis);
            }
            String appKey = request.optString("appKey");
            if (!StandInApps.APP_KEY.equals(appKey)) {
                StandInServer.respond(exchange, 200, new JSONObject().put("code", 3001)
                        .put("msg", "appKey not registered: " + appKey).toString());
                return;
            }
            long expire = System.currentTimeMillis() + 86400000L;
            JSONObject apis = new JSONObject();
            for (String api : new String[] {"verify_info", "logintoken_info", "prelogin_info"}) {
                apis.put(api, new JSONObject().put("enable", loginAllowed || !"logintoken_info".equals(api))
                        .put("expire", expire));
            }
            JSONObject config = new JSONObject().put("code", 0).put("wifiSwitch", 0).put("apis", apis)
                    .put("cm", credentials(StandInApps.CM_APP_ID, StandInApps.CM_APP_KEY))
                    .put("ct", credentials(StandInApps.CT_APP_ID, StandInApps.CT_APP_SECRET))
                    .put("cu", credentials(StandInApps.CU_APP_ID, StandInApps.CU_APP_KEY));
            StandInServer.respond(exchange, 200, config.toString());
        } catch (Exception e) {
            StandInServer.respond(exchange, 400, "{\"code\":2998,\"msg\":" + JSONObject.quote("bad request: " + e) + "}");
        }
    }

    private static JSONObject credentials(String appId, String appKey) throws Exception {
        return new JSONObject().put("appId", appId).put("appKey", appKey);
    }
}
