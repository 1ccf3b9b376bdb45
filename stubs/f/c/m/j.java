package f.c.m;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for React Native's activity: instead of starting a JS bundle it builds the host's native modules and
 * shows the main component's name.
 */
public abstract class j extends Activity {

    protected String D() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((m) getApplication()).a().getModules();
        TextView view = new TextView(this);
        view.setText(D());
        setContentView(view);
    }
}
