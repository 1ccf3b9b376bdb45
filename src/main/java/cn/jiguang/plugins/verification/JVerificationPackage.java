package cn.jiguang.plugins.verification;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import f.c.m.r;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * React Native package of the verification plugin: one native module, no views.
 */
public class JVerificationPackage implements r {
    @Override
    public List<NativeModule> c(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new JVerificationModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> d(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
