/*
 * Gives JavaScript a promise-based way to read one value from the app's manifest meta-data. A
 * missing key resolves with null, and failing to find the app's own package rejects the promise.
 */
package com.selvevik.react_native_get_channel;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class GetChannelModule extends ReactContextBaseJavaModule{

    public GetChannelModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name, so renaming it breaks callers.
        return "GetChannelModule";
    }


    @ReactMethod
    public void getAppMetaData(String key, Promise promise){
        if (getReactApplicationContext()==null || TextUtils.isEmpty(key)){
        }

        String value = null;
        try {
            PackageManager pm = getReactApplicationContext().getPackageManager();
            if (pm != null){
                // Without GET_META_DATA the returned ApplicationInfo carries no metaData bundle.
                ApplicationInfo ai = pm.getApplicationInfo(
                        getReactApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null && ai.metaData != null && ai.metaData.get(key) != null) {
                    // toString turns numeric meta-data, stored as Integer, into text: a value of
                    // 100 resolves as "100".
                    value = ai.metaData.get(key).toString();
                }
            }
            promise.resolve(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            promise.reject(e);
        }

    }

}
