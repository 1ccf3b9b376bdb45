package cn.jiguang.verifysdk.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server config as the config endpoint returns it:
 * {"code":0,"wifiSwitch":0,"apis":{"logintoken_info":{"enable":true,"expire":ms},...},
 * "cm":{"appId","appKey"},"ct":{...},"cu":{...}} (for CT, appKey carries the app secret).
 */
public class PreLoginResult {
    public CmConfig cmConfig, ctConfig, cuConfig;
    public int wifiSwitch;
    private JSONObject apis;

    public static PreLoginResult parse(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        PreLoginResult r = new PreLoginResult();
        // getJSONObject throws when "apis" is missing, so parse fails. Operator sections and
        // wifiSwitch may be absent.
        r.apis = o.getJSONObject("apis");
        // 0 when absent.
        r.wifiSwitch = o.optInt("wifiSwitch");
        r.cmConfig = CmConfig.parse(o.optJSONObject("cm"));
        r.ctConfig = CmConfig.parse(o.optJSONObject("ct"));
        r.cuConfig = CmConfig.parse(o.optJSONObject("cu"));
        return r;
    }

    /** True when the config has a section for this API and enables it. */
    public boolean isSupported(String api) {
        JSONObject section = apis.optJSONObject(api);
        return section != null && section.optBoolean("enable");
    }

    /** True when the section for this API is missing or past its expiry time (ms). */
    public boolean needsRefresh(String api) {
        JSONObject section = apis.optJSONObject(api);
        // A missing expire reads as 0, so that section always needs a refresh.
        return section == null || section.optLong("expire") <= System.currentTimeMillis();
    }

    /** One operator's credentials. */
    public static class CmConfig {
        public String appId, appKey;

        static CmConfig parse(JSONObject o) {
            if (o == null) {
                return null;
            }
            CmConfig c = new CmConfig();
            // optString gives an empty string, not null, for a missing key.
            c.appId = o.optString("appId");
            c.appKey = o.optString("appKey");
            return c;
        }
    }
}
