/*
 * Tests CtLoginActivity under Robolectric in two ways: a page built directly from an intent with
 * operator, mobile and autoFinish extras, and pages opened by loginAuth for a CU SIM. Views are
 * looked up by fixed ids. From the assertions: 1003 shows the masked number, 1005 is the privacy
 * CheckBox, 1007 starts the login, 1008 is the progress view, and a click on 1001 reports 6002.
 * setUp resets the shared manager and page flags and registers the activity with orientation and
 * screen-size config changes. The await and idleFor helpers drive the main looper by wall-clock
 * time.
 */
package cn.jiguang.verifysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;

import cn.jiguang.plugins.verification.JVerificationModule;
import cn.jiguang.verifysdk.api.LoginEventListener;
import cn.jiguang.verifysdk.api.LoginParams;
import cn.jiguang.verifysdk.auth.SdkState;
import cn.jiguang.verifysdk.carrier.CarrierAuthTest;
import cn.jiguang.verifysdk.listener.ListenerHolder;
import cn.jiguang.verifysdk.manager.BaseVerifyManager;
import cn.jiguang.verifysdk.prelogin.listener.PreLoginListener;
import cn.jiguang.verifysdk.support.impl.SdkConfigLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandInApps;
import standin.StandInServer;

/**
 * The login page, and CU loginAuth through the page.
 */
@RunWith(RobolectricTestRunner.class)
public class CtLoginActivityTest {
    private Application app;
    private BaseVerifyManager manager;
    /** Codes the loginAuth listener got. */
    private final List<Integer> codes = new ArrayList<>();
    private final List<String> contents = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        if (BaseVerifyManager.getInstance() == null) {
            new JVerificationModule(new ReactApplicationContext(app));
        }
        manager = BaseVerifyManager.getInstance();
        // An earlier test class may have initialised the manager with its own Application.
        manager.localInited.set(false);
        manager.loginRunning.set(false);
        manager.preLoginRunning.set(false);
        SdkState.pageShowing.set(false);
        // configChanges covers orientation and screen size, so configurationChange keeps the same
        // activity instance (asserted below) instead of recreating it.
        ActivityInfo ai = new ActivityInfo();
        ai.name = CtLoginActivity.class.getName();
        ai.packageName = app.getPackageName();
        ai.configChanges = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(ai);
    }

    @Test
    public void testUiPageHintsKeepsPrivacyOnRotationAndClosesAfterLogin() {
        // The "testUi" operator opens the page from the intent alone; no loginAuth or SIM is
        // involved.
        ActivityController<CtLoginActivity> page = Robolectric.buildActivity(CtLoginActivity.class, new Intent()
                .putExtra("operator", "testUi").putExtra("mobile", "138****0000").putExtra("autoFinish", true)).setup();
        CtLoginActivity a = page.get();
        assertShown(a, "138****0000");
        // Kept so the check after rotation can show that the page built a new progress view.
        View progress = a.findViewById(1008);

        // Login without the privacy box ticked only shows the portrait config's privacy hint, and
        // the progress view stays GONE.
        a.findViewById(1007).performClick();
        assertEquals(SdkConfigLoader.getInstance().getConfig(Configuration.ORIENTATION_PORTRAIT).getPrivacyHint(),
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progress.getVisibility());

        // Ticks the box, then rotates to landscape. The views are replaced, but the number and the
        // ticked state survive.
        a.findViewById(1005).performClick();
        Configuration cfg = new Configuration(a.getResources().getConfiguration());
        cfg.orientation = Configuration.ORIENTATION_LANDSCAPE;
        page.configurationChange(cfg);
        assertTrue("same activity kept", page.get() == a);
        assertNotSame(progress, a.findViewById(1008));
        assertShown(a, "138****0000");
        assertTrue(((CheckBox) a.findViewById(1005)).isChecked());

        // With the box ticked, login shows the progress view, and autoFinish true makes the page
        // finish itself.
        a.findViewById(1007).performClick();
        assertEquals(View.VISIBLE, a.findViewById(1008).getVisibility());
        await(a::isFinishing);
        page.pause();
        assertFalse(SdkState.pageShowing.get());
    }

    @Test
    public void cuLoginAuthPageGivesNothingUntilTickedThen6000AndClosesItself() throws Exception {
        ActivityController<CtLoginActivity> page = openCuPage(true);
        CtLoginActivity a = page.get();
        a.findViewById(1007).performClick();
        // The untick toast for the CU page is this fixed text, and no code reaches the listener
        // within the next 300 ms.
        assertEquals("请先阅读并勾选同意服务条款", ShadowToast.getTextOfLatestToast());
        idleFor(300);
        assertTrue(codes.isEmpty());

        a.findViewById(1005).performClick();
        a.findViewById(1007).performClick();
        await(a::isFinishing);
        assertEquals(List.of(6000), codes);
        // The encrypted token names the CU appId the login ran with.
        assertEquals(StandInApps.CU_APP_ID, CarrierAuthTest.decryptToken(contents.get(0)).getString("appId"));
        // The system pauses a finishing page; that tears it down.
        page.pause();
        assertFalse(SdkState.pageShowing.get());
        assertFalse(manager.loginRunning.get());
    }

    @Test
    public void cuLoginAuthPageClosesOnceAndAllowsThreeLogins() {
        // autoFinish false: the page must be closed by the user or by the app.
        ActivityController<CtLoginActivity> first = openCuPage(false);
        first.get().findViewById(1001).performClick();
        await(() -> !codes.isEmpty());
        // Back press and destroy add no second code; only the 6002 from the 1001 click is
        // recorded.
        first.get().onBackPressed();
        first.pause().stop().destroy();
        idleFor(300);
        assertEquals(List.of(6002), codes);
        assertFalse(manager.loginRunning.get());

        codes.clear();
        CtLoginActivity a = openCuPage(false).get();
        View login = a.findViewById(1007);
        a.findViewById(1005).performClick();
        for (int i = 1; i <= 3; i++) {
            login.performClick();
            final int n = i;
            // Each round waits until the button is clickable again. It stays enabled after logins
            // 1 and 2 and is disabled after login 3: i < 3 gives true, true, false.
            await(() -> codes.size() == n && login.isClickable());
            assertEquals(i < 3, login.isEnabled());
        }
        // A fourth click on the disabled button produces no code within 600 ms, and the page stays
        // open.
        login.performClick();
        idleFor(600);
        assertEquals(List.of(6000, 6000, 6000), codes);
        assertFalse(a.isFinishing());

        // The app closes the page from code; a second call finds no page and does nothing.
        List<Object> dismissed = new ArrayList<>();
        // A second module over the same app reaches the same manager and the open page.
        JVerificationModule module = new JVerificationModule(new ReactApplicationContext(app));
        module.dismissLoginPage(args -> dismissed.add(args[0]));
        await(() -> !dismissed.isEmpty());
        assertEquals(Map.of("code", 0, "content", "dismiss finished."), dismissed.get(0));
        assertTrue(a.isFinishing());
        assertFalse(SdkState.pageShowing.get());
        assertFalse(manager.loginRunning.get());
        // No page is left, so this call never invokes its callback: the list stays at one entry
        // and no login code is added.
        module.dismissLoginPage(args -> dismissed.add(args[0]));
        idleFor(100);
        assertEquals(1, dismissed.size());
        assertEquals(List.of(6000, 6000, 6000), codes);
    }

    private static void assertShown(CtLoginActivity a, String number) {
        // Views 1001, 1003, 1005 and 1007 must be visible, 1003 must show the given number, and
        // the login button must start enabled.
        for (int id : new int[]{1001, 1003, 1005, 1007}) {
            assertTrue("view " + id, a.findViewById(id).isShown());
        }
        assertEquals(number, ((TextView) a.findViewById(1003)).getText().toString());
        assertTrue(a.findViewById(1007).isEnabled());
    }

    /** Inits against the stand-in server, puts in a CU SIM, preLogins, opens the page and checks the number. */
    private ActivityController<CtLoginActivity> openCuPage(boolean autoFinish) {
        ActivityController<CtLoginActivity> page = Robolectric.buildActivity(CtLoginActivity.class, startCu(autoFinish)).setup();
        assertShown(page.get(), StandInApps.mask(StandInApps.CU_NUMBER));
        // Every page opened through loginAuth starts with the privacy box unticked.
        assertFalse(((CheckBox) page.get().findViewById(1005)).isChecked());
        return page;
    }

    /** Runs loginAuth for the CU SIM and returns the page intent it started. */
    private Intent startCu(boolean autoFinish) {
        // setUp clears localInited, so the first page of each test runs initCu. A second page in
        // the same test skips it while the flag is still set.
        if (!manager.localInited.get()) {
            initCu();
        }
        manager.loginAuth(app, new LoginParams(10000, autoFinish, null), new ListenerHolder<>(
                (LoginEventListener) (code, content, operator) -> {
                    codes.add(code);
                    contents.add(content);
                }, ListenerHolder.ListenerType.VERIFYLISTENER));
        Intent[] started = new Intent[1];
        // Robolectric records the started intent without launching the activity. The test builds
        // the activity from that intent itself.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("CU", started[0].getStringExtra("operator"));
        return started[0];
    }

    private void initCu() {
        try {
            StandInServer.start();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Grants the phone-state and phone-number permissions and sets a CU SIM with a number.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        tm.setSimOperator("46001");
        tm.setLine1Number(StandInApps.CU_NUMBER);
        tm.setDataEnabled(true);
        tm.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE,
                true, NetworkInfo.State.CONNECTED));

        // 0 means "no answer yet"; real codes are never 0. Init must give 8000 and preLogin 7000
        // before any page can show the number.
        int[] got = {0, 0};
        manager.initVerify(app, 5000, (code, msg) -> got[0] = code);
        await(() -> got[0] != 0);
        assertEquals(8000, got[0]);
        manager.preLogin(app, 5000, new ListenerHolder<>((PreLoginListener) (code, content, extras) -> got[1] = code,
                ListenerHolder.ListenerType.PRELOGINLISTENERBASE));
        await(() -> got[1] != 0);
        assertEquals(7000, got[1]);
    }

    private static void idleFor(long ms) {
        // Runs await until the wall clock passes the end time, so it idles the looper the whole
        // time. The 5 s limit in await still applies, so a wait longer than 5000 ms would fail.
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Idles the main looper until done holds, for at most 5 s. */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        // The condition is checked before the first idle, so an already-true condition returns at
        // once. Otherwise each pass asserts the 5 s deadline, runs the queued main-looper tasks
        // and sleeps 10 ms.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
