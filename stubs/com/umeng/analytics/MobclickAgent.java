package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics agent: it counts page resumes and pauses instead of sending them anywhere.
 */
public class MobclickAgent {
    public static int resumes;
    public static int pauses;
    public static boolean enabled;

    /** Page paused. */
    public static void onPause(Context context) {
        pauses++;
    }

    /** Page resumed. */
    public static void onResume(Context context) {
        resumes++;
    }

    public static void j(boolean enable) {
        enabled = enable;
    }
}
