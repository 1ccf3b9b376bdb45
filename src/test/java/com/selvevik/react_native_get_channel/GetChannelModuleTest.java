/*
 * Adds an int entry to the application's meta-data through Robolectric's package manager shadow.
 * It then asks GetChannelModule for three keys through a Promise that records every resolved value
 * and fails on any reject. The entries are read by position right after the calls, so each
 * getAppMetaData must resolve before it returns. A string entry comes back as is, an int comes
 * back as its decimal text, and a missing key resolves with null instead of rejecting.
 */
package com.selvevik.react_native_get_channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetChannelModuleTest {

    @Test
    public void metaDataResolvesAsStringOrNull() {
        Application app = RuntimeEnvironment.getApplication();
        // The mutable package info is what the shadow package manager serves, so editing its
        // metaData Bundle changes what the module reads later.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // It is stored as an int, not a string, to check the conversion: 123 must resolve as
        // "123".
        metaData.putInt("BUILD_NO", 123);
        GetChannelModule module = new GetChannelModule(new ReactApplicationContext(app));
        final List<Object> resolved = new ArrayList<>();
        Promise promise = new Promise() {
            public void resolve(Object value) {
                resolved.add(value);
            }

            // Throwing here turns any rejection into a test failure; otherwise it would only show
            // up as a short list.
            public void reject(Throwable throwable) {
                throw new AssertionError(throwable);
            }
        };

        module.getAppMetaData("UMENG_CHANNEL", promise);
        module.getAppMetaData("BUILD_NO", promise);
        module.getAppMetaData("NO_SUCH_KEY", promise);
        assertEquals("Umeng", resolved.get(0));
        assertEquals("123", resolved.get(1));
        // An absent key is resolved with null, not rejected.
        assertNull(resolved.get(2));
    }
}
