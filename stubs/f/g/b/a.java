package f.g.b;

import android.content.Context;

/**
 * Stand-in for the analytics library's start-up: it keeps the app key and channel it is given.
 */
public class a {
    public static String appKey;
    public static String channel;

    public static void d(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appKey = key;
        channel = channelName;
    }
}
