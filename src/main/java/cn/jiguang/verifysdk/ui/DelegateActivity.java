/*
 * An Activity that forwards lifecycle, key, menu and resource calls to an ActivityDelegate, which
 * the subclass supplies from createDelegate during onCreate. Where a delegate method takes a
 * SuperInvoker, the activity passes a callback to its own superclass method, so the delegate
 * decides whether the default behaviour runs. Until the delegate exists, or when createDelegate
 * returns null, each method falls back to the superclass. The exceptions are back press and new
 * intent, which then do nothing.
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
 * 用了代理的Activity，不实现任何功能，逻辑都在代理中实现
 */
public abstract class DelegateActivity extends Activity {

    /**
     * Null until onCreate, and stays null if createDelegate returns null, so every override checks
     * it first.
     */
    ActivityDelegate delegate;

    public abstract ActivityDelegate createDelegate();

    @Override
    public Resources getResources() {
        // getResources can be called before onCreate sets the delegate, hence the null check; a
        // null result from the delegate also falls back to the superclass resources.
        if (delegate != null) {
            Resources resources = delegate.resolveResources(this, new ActivityDelegate.SuperInvoker() {
                @Override
                public Object invoke() {
                    return DelegateActivity.super.getResources();
                }
            });
            if (resources == null) {
                return super.getResources();
            }
            return resources;
        }
        return super.getResources();
    }

    @Override
    public void onBackPressed() {
        // With no delegate the back press is ignored; with one, the default back handling runs
        // only if the delegate calls the invoker.
        if (delegate != null) {
            delegate.onBackPressed(this, new ActivityDelegate.SuperInvoker() {
                @Override
                public Object invoke() {
                    DelegateActivity.super.onBackPressed();
                    return null;
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // The superclass handler runs first; the delegate also receives an invoker for that same
        // handler.
        super.onConfigurationChanged(newConfig);
        if (delegate != null) {
            delegate.onConfigurationChanged(this, newConfig, new ActivityDelegate.SuperInvoker() {
                @Override
                public Object invoke() {
                    DelegateActivity.super.onConfigurationChanged(newConfig);
                    return null;
                }
            });
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // super.onCreate runs before the delegate exists, so any overridden call made during it
        // takes the superclass path.
        super.onCreate(savedInstanceState);
        // A fresh delegate is created on each onCreate of this activity.
        delegate = createDelegate();
        if (delegate != null) {
            delegate.onCreate(this, savedInstanceState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        if (delegate != null) {
            return delegate.onCreateOptionsMenu(this, menu, new ActivityDelegate.SuperInvoker() {
                @Override
                public Object invoke() {
                    return DelegateActivity.super.onCreateOptionsMenu(menu);
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The delegate's teardown runs after the superclass onDestroy.
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroy(this);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (delegate != null) {
            return delegate.onKeyDown(this, keyCode, event, new ActivityDelegate.SuperInvoker() {
                @Override
                public Object invoke() {
                    return DelegateActivity.super.onKeyDown(keyCode, event);
                }
            });
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Without a delegate the new intent is ignored; setIntent is not called here.
        if (delegate != null) {
            delegate.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (delegate != null) {
            delegate.onPause(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (delegate != null) {
            delegate.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.onResume(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (delegate != null) {
            // The delegate receives the activity's current intent at each start.
            delegate.onStart(this, getIntent());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (delegate != null) {
            delegate.onStop(this);
        }
    }
}
