package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for React Native's activity: instead of starting a JS bundle it builds the host's native modules and
 * shows the main component's name.
 */
public abstract class ReactActivity extends Activity {

    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ReactApplication) getApplication()).getReactNativeHost().getModules();
        TextView view = new TextView(this);
        view.setText(getMainComponentName());
        setContentView(view);
    }
}
