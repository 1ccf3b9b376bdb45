/*
 * Drives the main activity through Robolectric's full setup and checks what app start-up leaves
 * behind: the native loader is initialised, the analytics channel is set and the splash is
 * showing. It then checks that two native modules are registered under their names in the React
 * Native host's module map. Last, it pauses and resumes the activity to check that each step
 * reaches the analytics agent exactly once. The agent's counters are static and shared, so they
 * are compared with values read just before the pause.
 */
package com.lorvevan.youhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.NativeModule;
import com.facebook.soloader.SoLoader;
import com.selvevik.react_native_get_channel.GetChannelModule;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import cn.jiguang.plugins.verification.JVerificationModule;

import java.util.Map;

import org.devio.rn.splashscreen.SplashScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithItsModulesSplashAndAnalytics() {
        // setup() runs create, start, postCreate, resume and visible, so all start-up code has run
        // before the checks below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertTrue(SoLoader.initialized);
        assertEquals("Umeng", UMConfigure.channel);
        assertTrue(SplashScreen.splash.isShowing());

        // The map is keyed by each module's getName(), so these lookups depend on the names the
        // modules report.
        Map<String, NativeModule> modules = app.getReactNativeHost().getModules();
        assertTrue(modules.get("GetChannelModule") instanceof GetChannelModule);
        assertTrue(modules.get("JVerificationModule") instanceof JVerificationModule);

        // setup() has already resumed the activity once, so only the change from this baseline is
        // checked.
        int resumes = MobclickAgent.resumes;
        int pauses = MobclickAgent.pauses;
        // One pause and one resume, so each counter must rise by exactly one.
        controller.pause().resume();
        assertEquals(pauses + 1, MobclickAgent.pauses);
        assertEquals(resumes + 1, MobclickAgent.resumes);
    }
}
