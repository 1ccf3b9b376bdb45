/*
 * Defines the lifecycle and input callbacks that an activity forwards to a separate object. Back
 * press, configuration change, create, restart and pause must be implemented. The rest either do
 * nothing by default or, where a SuperInvoker is passed, run the superclass behaviour through it.
 */
package cn.jiguang.verifysdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

/**
 * Activity 主要方法的代理
 */
public abstract class ActivityDelegate {

    /**
     * Wraps a call to the host activity's own superclass method; the delegate decides whether and
     * when to run it and reads its return value.
     */
    public interface SuperInvoker {
        public Object invoke();
    }

    public abstract void onBackPressed(Activity activitySelf, SuperInvoker superInvoker);

    public abstract void onConfigurationChanged(Activity activitySelf, Configuration newConfig, SuperInvoker superInvoker);

    public abstract void onCreate(Activity activitySelf, Bundle savedInstanceState);

    public abstract void onRestart(Activity activitySelf);

    public abstract void onPause(Activity activitySelf);

    /**
     * The invoker's result is cast to boolean; with no invoker this returns false, so no menu is
     * shown.
     */
    public boolean onCreateOptionsMenu(Activity activitySelf, Menu menu, SuperInvoker superInvoker) {
        if (superInvoker != null) {
            return (boolean) superInvoker.invoke();
        }
        return false;
    }

    /**
     * Returning null makes the hosting activity fall back to its own superclass resources.
     */
    public Resources resolveResources(Activity activitySelf, SuperInvoker superInvoker) {
        if (superInvoker != null) {
            return (Resources) superInvoker.invoke();
        }
        return null;
    }

    public void onDestroy(Activity activitySelf) {
    }

    public void onNewIntent(Activity activitySelf, Intent intent) {
    }

    public boolean onKeyDown(Activity activitySelf, int keyCode, KeyEvent event, SuperInvoker superInvoker) {
        if (superInvoker != null) {
            return (boolean) superInvoker.invoke();
        }
        return false;
    }

    public void onStart(Activity activitySelf, Intent intent) {
    }

    public void onResume(Activity activitySelf) {
    }

    public void onStop(Activity activitySelf) {
    }
}
