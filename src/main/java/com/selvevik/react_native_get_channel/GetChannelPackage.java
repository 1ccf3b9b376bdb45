/*
 * Registers GetChannelModule with React Native so each React context gets its own instance; no
 * native views are contributed.
 */
package com.selvevik.react_native_get_channel;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetChannelPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        // A mutable list holding one new module bound to the given context.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new GetChannelModule(reactApplicationContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
      // Empty because the package adds no UI components.
      return Collections.emptyList();
    }
}
