package cn.jiguang.verifysdk.config;

/**
 * Config endpoint address, from the system property jv.config.url (no default).
 */
public class ConfigUrl {
    public static String getUrl() {
        // Null when the property is not set; callers must handle that.
        return System.getProperty("jv.config.url");
    }
}
