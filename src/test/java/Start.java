/*
 * Runs once as a Robolectric test: it starts StandInServer and prints its return value, drives
 * MainActivity through setup, then looks up the React Native host's native modules by name. It
 * asks GetChannelModule for a manifest meta-data value through an anonymous Promise that prints
 * either outcome, then calls JVerificationModule.init and waits up to ten seconds for its first
 * callback argument. Finally it calls checkVerifyEnable, whose answer is printed when its callback
 * runs.
 */
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.lorvevan.youhui.MainActivity;
import com.lorvevan.youhui.MainApplication;
import com.selvevik.react_native_get_channel.GetChannelModule;

import cn.jiguang.plugins.verification.JVerificationModule;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The start command (see README): starts the stand-in server, the app and its main activity under Robolectric,
 * then does the JS side's part once and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + StandInServer.start());
        // setup() runs the activity through create, start and resume, so the app's React host is
        // built before its modules are read.
        Robolectric.buildActivity(MainActivity.class).setup();
        // get returns null for a missing name, and the casts and calls below would then throw
        // NullPointerException.
        Map<String, NativeModule> modules = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getModules();
        System.out.println("native modules: " + modules.keySet());

        ((GetChannelModule) modules.get("GetChannelModule")).getAppMetaData("UMENG_CHANNEL", new Promise() {
            public void resolve(Object value) {
                System.out.println("GetChannelModule.getAppMetaData(UMENG_CHANNEL): " + value);
            }

            public void reject(Throwable throwable) {
                System.out.println("GetChannelModule.getAppMetaData(UMENG_CHANNEL) failed: " + throwable);
            }
        });

        // The module's init and checkVerifyEnable report through callbacks whose first argument is
        // taken as the result.
        JVerificationModule verification = (JVerificationModule) modules.get("JVerificationModule");
        // With capacity one, init's first callback fills the queue; add throws
        // IllegalStateException if a second result arrives before poll has taken the first.
        BlockingQueue<Object> results = new ArrayBlockingQueue<>(1);
        verification.init(5000, args -> results.add(args[0]));
        // After ten seconds with no callback, poll returns null, which prints as "null" instead of
        // failing the test.
        System.out.println("JVerificationModule.init: " + results.poll(10, TimeUnit.SECONDS));
        verification.checkVerifyEnable(args -> System.out.println("JVerificationModule.checkVerifyEnable: " + args[0]));
    }
}
