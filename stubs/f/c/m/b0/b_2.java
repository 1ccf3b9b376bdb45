package f.c.m.b0;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import f.c.m.r;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for React Native's main package: the core modules live in the JS engine, which is not here.
 */
public class b_2 implements r {
    @Override
    public List<NativeModule> c(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> d(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
