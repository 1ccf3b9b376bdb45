/*
 * Drives the verify SDK through JVerificationModule's JS-facing methods under Robolectric. Each
 * callback's first argument goes into a shared list, and next() drains that list while idling the
 * main looper. setUp resets the BaseVerifyManager singleton's flags, drops ConfigManager's
 * in-memory config and fakes a ready LTE SIM with mobile data on, so every test starts
 * uninitialised. tearDown clears the ConfigEndpoint switches, turns debug off and drops configs
 * again. The tests cover init from the server and then from storage, local failure without an
 * appKey, timeouts, the checkVerifyEnable conditions and the server's appKey and login rules.
 */
package cn.jiguang.plugins.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.jiguang.verifysdk.config.ConfigManager;
import cn.jiguang.verifysdk.manager.BaseVerifyManager;
import cn.jiguang.verifysdk.storage.StatUploader;
import cn.jiguang.verifysdk.util.Logger;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.ConfigEndpoint;
import standin.StandInApps;

/** The SDK through the JS module: init, config rules, checkVerifyEnable, debug switch. */
@RunWith(RobolectricTestRunner.class)
public class JVerificationInitTest {
    private Application app;
    private JVerificationModule module;
    private BaseVerifyManager manager;
    private ShadowTelephonyManager phone;
    /**
     * Results in arrival order, taken from the front by next(). Init and preLogin hand back a map
     * with "code" (and "content"), while checkVerifyEnable hands back a Boolean.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    /**
     * Keeps only args[0] of each JS callback invocation.
     */
    private final Callback callback = args -> results.add(args[0]);

    @Before
    public void setUp() throws Exception {
        standin.StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        module = new JVerificationModule(new ReactApplicationContext(app));
        // The manager is one instance for the whole process, so flags left set by an earlier test
        // are cleared before each test.
        manager = BaseVerifyManager.getInstance();
        manager.localInited.set(false);
        manager.configReady.set(false);
        manager.preLoginRunning.set(false);
        manager.loginRunning.set(false);
        // With no config in memory, init must either fetch one or find a stored one.
        dropMemoryConfig();
        // These SIM settings are the baseline that makes the first checkVerifyEnable in
        // checkVerifyEnableFollowsSimAirplaneDataAndNetworkType answer true.
        phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setSimOperator("46001");
        phone.setDataEnabled(true);
        phone.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
    }

    @After
    public void tearDown() throws Exception {
        // These ConfigEndpoint switches are static and live for the whole process, so a failing
        // test must not leave them changed.
        ConfigEndpoint.delayMillis = 0;
        ConfigEndpoint.loginAllowed = true;
        // Logger.debugMode is a static field, so the debug switch would otherwise carry into the
        // next test.
        module.setDebugMode(false);
        // Later test classes must not find the configs made here.
        dropMemoryConfig();
        StatUploader.clear(app);
    }

    /**
     * Nulls ConfigManager's private cachedConfig through reflection. After this, getCachedConfig
     * returns null until a new config lands, which the wait in
     * silentServerTimesOutWith8005AndPreLoginRefuses2002 relies on.
     */
    private void dropMemoryConfig() throws Exception {
        Field f = ConfigManager.class.getDeclaredField("cachedConfig");
        f.setAccessible(true);
        f.set(ConfigManager.getInstance(), null);
    }

    /**
     * Robolectric's mutable package info for this app. Removing or putting keys here changes the
     * manifest meta-data the SDK reads at its next local init.
     */
    private Bundle metaData() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    /** The next result handed back, idling the main looper for at most 5 s. */
    private Object next() throws InterruptedException {
        // Wall-clock deadline. Each pass runs every task queued on the main looper, then sleeps so
        // background threads can post their results. After 5 s with nothing received, the
        // assertion fails with "no result".
        long deadline = System.currentTimeMillis() + 5000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse("no result", results.isEmpty());
        return results.remove(0);
    }

    private int nextCode() throws InterruptedException {
        // Fails with a ClassCastException if the next result is not a map, for example the Boolean
        // from checkVerifyEnable.
        return (Integer) ((Map<?, ?>) next()).get("code");
    }

    @Test
    public void initFetchesConfigFromServerThenUsesItsCache() throws Exception {
        List<String> told = new CopyOnWriteArrayList<>();
        BaseVerifyManager.registerCmCallback(new ConfigManager.ConfigCallback() {
            public void onStart() {
                told.add("start");
            }

            public void onEnd() {
                told.add("end");
            }
        });
        // The listener is removed in finally so later tests don't append to this list.
        try {
            module.init(5000, callback);
            assertEquals(8000, nextCode());
        } finally {
            BaseVerifyManager.registerCmCallback(null);
        }
        // The registered listener hears the config request.
        assertEquals(List.of("start", "end"), told);
        assertTrue(manager.isInitialized());
        // The CU appId here comes from the config the server sent during init.
        assertEquals(StandInApps.CU_APP_ID, ConfigManager.getInstance().getCachedConfig().cuConfig.appId);
        assertNotNull(StatUploader.getConfig(null));

        // A slow server cannot answer within 100 ms: only the stored config can give 8000.
        dropMemoryConfig();
        // The 2000 ms delay is far above the 100 ms init timeout, so the server's answer cannot be
        // what completes this init.
        ConfigEndpoint.delayMillis = 2000;
        module.init(100, callback);
        assertEquals(8000, nextCode());
        assertEquals(StandInApps.CM_APP_KEY, ConfigManager.getInstance().getCachedConfig().cmConfig.appKey);
    }

    @Test
    public void initFailsLocallyWithoutAppKeyAndDebugSwitchReachesBothLoggers() throws Exception {
        // Without JPUSH_APPKEY the failure happens before any network request: code 8004, and
        // localInited stays false.
        metaData().remove("JPUSH_APPKEY");
        module.setDebugMode(true);
        assertTrue(Logger.debugMode);
        module.init(5000, callback);
        Map<?, ?> result = (Map<?, ?>) next();
        assertEquals(8004, result.get("code"));
        assertFalse(manager.localInited.get());
        // The plugin logger warns about failed codes only while enabled.
        assertEquals(1, ShadowLog.getLogsForTag("RN-JVerification").stream()
                .filter(l -> l.msg.startsWith("result code 8004")).count());

        module.setDebugMode(false);
        assertFalse(Logger.debugMode);
        module.init(5000, callback);
        assertEquals(8004, nextCode());
        assertEquals(1, ShadowLog.getLogsForTag("RN-JVerification").stream()
                .filter(l -> l.msg.startsWith("result code 8004")).count());
    }

    @Test
    public void silentServerTimesOutWith8005AndPreLoginRefuses2002() throws Exception {
        // With no init yet, preLogin answers 2002 with plain "sdk init failed".
        module.preLogin(5000, callback);
        Map<?, ?> before = (Map<?, ?>) next();
        assertEquals(2002, before.get("code"));
        assertEquals("sdk init failed", before.get("content"));

        // Server delay 1000 ms against an init timeout of 200 ms gives 8005. preLogin then reports
        // the same 2002 but with ",config is null" appended.
        ConfigEndpoint.delayMillis = 1000;
        module.init(200, callback);
        assertEquals(8005, nextCode());
        assertFalse(manager.isInitialized());
        module.preLogin(5000, callback);
        Map<?, ?> after = (Map<?, ?>) next();
        assertEquals(2002, after.get("code"));
        assertEquals("sdk init failed,config is null", after.get("content"));

        // Let the late answer land before the next test resets the config.
        long deadline = System.currentTimeMillis() + 3000;
        while (ConfigManager.getInstance().getCachedConfig() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    @Test
    public void checkVerifyEnableFollowsSimAirplaneDataAndNetworkType() throws Exception {
        // Every setUp condition holds, so the answer is true. Each later case changes one
        // condition and restores it before the next, so each false has a single cause.
        module.checkVerifyEnable(callback);
        assertEquals(true, next());

        phone.setDataNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        module.checkVerifyEnable(callback);
        assertEquals(false, next());
        phone.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);

        phone.setDataEnabled(false);
        module.checkVerifyEnable(callback);
        assertEquals(false, next());
        phone.setDataEnabled(true);

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        module.checkVerifyEnable(callback);
        assertEquals(false, next());
    }

    @Test
    public void configRulesRefuseUnknownAppKeyAndLoginWhenDisabled() throws Exception {
        // Init still succeeds with 8000 when the server forbids login. Only preLogin is refused,
        // with 4033.
        ConfigEndpoint.loginAllowed = false;
        module.init(5000, callback);
        assertEquals(8000, nextCode());
        module.preLogin(5000, callback);
        Map<?, ?> preLogin = (Map<?, ?>) next();
        assertEquals(4033, preLogin.get("code"));
        assertEquals("appkey is not support login", preLogin.get("content"));

        // A key the server does not know still passes localInit, which returns true. The refusal,
        // 2013, comes only from requestConfig.
        metaData().putString("JPUSH_APPKEY", "0000unknown0000");
        // Cleared so that localInit runs again and reads the changed key.
        manager.localInited.set(false);
        assertTrue(manager.localInit(app));
        manager.requestConfig(false, (code, msg) -> results.add(code));
        assertEquals(2013, next());

        // Leave the process with the app's own key for later test classes.
        metaData().putString("JPUSH_APPKEY", StandInApps.APP_KEY);
        manager.localInited.set(false);
        assertTrue(manager.localInit(app));
    }
}
