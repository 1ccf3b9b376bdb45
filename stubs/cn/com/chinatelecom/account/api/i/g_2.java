package cn.com.chinatelecom.account.api.i;

/**
 * Stand-in for the CT operator SDK's address table: the log upload URL, from the system property
 * "logupload.url" (null when unset; there is no built-in address).
 */
public class g_2 {
    public static String f() {
        return System.getProperty("logupload.url");
    }
}
