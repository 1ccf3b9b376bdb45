/*
 * Initialises SDKManager twice on the Robolectric application, first with only a key and then with
 * a channel and a key. It checks that the second call overwrites both what a.a(ctx) holds and what
 * SDKManager reports. It then checks that setDebug and setPrintLog each set their own static field
 * on f_2.
 */
package com.sdk.base.module.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import f.e.a.b.d.f_2;
import f.e.a.c.a.a;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {

    @Test
    public void initHandsChannelAndKeyToManagerAndFlagsLand() {
        Context ctx = RuntimeEnvironment.getApplication();
        try {
            // d is reset first, so the assertFalse below shows that setDebug alone leaves it
            // false, whatever earlier code set.
            f_2.d = false;
            SDKManager.init(ctx, "key-1");
            assertSame(ctx, SDKManager.getAppContext());
            // The two-argument init leaves the channel null.
            assertNull(a.a(ctx).channel);
            assertEquals("key-1", a.a(ctx).appKey);
            assertEquals("key-1", SDKManager.getAppKey());
            // The second init replaces key-1 with key-2; it does not keep the first key.
            SDKManager.init(ctx, "store", "key-2");
            assertEquals("store", a.a(ctx).channel);
            assertEquals("key-2", a.a(ctx).appKey);
            assertEquals("key-2", SDKManager.getAppKey());
            assertEquals("store", SDKManager.getChannel());

            SDKManager.setDebug(true);
            assertTrue(f_2.b);
            assertFalse(f_2.d);
            SDKManager.setPrintLog(true);
            assertTrue(f_2.d);
        } finally {
            // These statics outlive the test in the same JVM, so they go back to false even when
            // an assertion fails.
            f_2.b = false;
            f_2.d = false;
        }
    }
}
