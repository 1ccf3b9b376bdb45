package com.facebook.soloader;

import android.content.Context;

/**
 * Stand-in for React Native's native library loader: there are no native libraries to load here, so init only
 * records that it ran.
 */
public class SoLoader {
    public static boolean initialized;

    /**
     * Only sets the flag, unlike the real SoLoader.init, which prepares native library loading.
     */
    public static void init(Context context, boolean nativeExopackage) {
        initialized = true;
    }
}
