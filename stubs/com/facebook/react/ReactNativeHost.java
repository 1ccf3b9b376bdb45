package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the React Native host (no JS engine): it asks the app for its package list once, builds every
 * package's native modules on one ReactApplicationContext and holds them by getName().
 */
public abstract class ReactNativeHost {
    private final Application application;
    private Map<String, NativeModule> modules;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    protected String getJSMainModuleName() {
        return "index.android";
    }

    public synchronized Map<String, NativeModule> getModules() {
        if (modules == null) {
            ReactApplicationContext context = new ReactApplicationContext(application);
            modules = new LinkedHashMap<>();
            for (ReactPackage reactPackage : getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    modules.put(module.getName(), module);
                }
                reactPackage.createViewManagers(context);
            }
        }
        return modules;
    }
}
