package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the analytics library's start-up: it keeps the app key and channel it is given.
 */
public class UMConfigure {
    public static String appKey;
    public static String channel;

    /**
     * Ignores deviceType and pushSecret, which the real init uses.
     */
    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appKey = key;
        channel = channelName;
    }
}
