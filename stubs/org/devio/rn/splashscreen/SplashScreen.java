package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

/**
 * Stand-in for the splash screen library: show() shows a plain placeholder splash (one solid colour) over the
 * activity. No JS is here to hide it.
 */
public class SplashScreen {
    public static Dialog splash;

    public static void show(Activity activity, boolean fullScreen) {
        // Runs on the calling thread, unlike the library's show, which posts through
        // runOnUiThread.
        splash = new Dialog(activity, fullScreen ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                : android.R.style.Theme_Black_NoTitleBar);
        View view = new View(activity);
        view.setBackgroundColor(Color.rgb(0xE5, 0x39, 0x35));
        splash.setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
        splash.setCancelable(false);
        splash.show();
    }
}
