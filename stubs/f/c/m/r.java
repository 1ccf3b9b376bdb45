package f.c.m;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/**
 * Stand-in for the React Native host's package type: c() builds a package's native modules, d() its view managers.
 */
public interface r {
    List<NativeModule> c(ReactApplicationContext reactContext);

    List<ViewManager> d(ReactApplicationContext reactContext);
}
