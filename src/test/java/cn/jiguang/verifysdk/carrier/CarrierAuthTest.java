/*
 * Exercises preLogin, CM loginAuth and getToken (requestAuth) for the three operators by calling
 * BaseVerifyManager directly. setUp makes sure the manager exists, resets its flags and cached
 * config, reports a connected mobile network and runs initVerify, expecting 8000. sim() sets the
 * same SIM operator and number on the TelephonyManager of three contexts: the test app, the one
 * read from f.a.a.a.d.a, and Ct2AuthImpl's static appContext. The preLogin, login and init
 * listeners all feed one list that next() drains. decryptToken is public and static so
 * CtLoginActivityTest can check login tokens too.
 */
package cn.jiguang.verifysdk.carrier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import app.auth.AuthClient;

import cn.jiguang.plugins.verification.JVerificationModule;
import cn.jiguang.verifysdk.api.LoginEventListener;
import cn.jiguang.verifysdk.api.LoginParams;
import cn.jiguang.verifysdk.auth.SdkState;
import cn.jiguang.verifysdk.auth.carrier.CarrierAuthManager;
import cn.jiguang.verifysdk.auth.carrier.Ct2AuthImpl;
import cn.jiguang.verifysdk.auth.carrier.TokenCallback;
import cn.jiguang.verifysdk.config.ConfigManager;
import cn.jiguang.verifysdk.config.PreLoginResult;
import cn.jiguang.verifysdk.listener.ListenerHolder;
import cn.jiguang.verifysdk.manager.BaseVerifyManager;
import cn.jiguang.verifysdk.prelogin.listener.PreLoginListener;
import cn.jiguang.verifysdk.util.StringUtil;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.CtPreAuthEndpoint;
import standin.CuGatewayEndpoint;
import standin.StandInApps;
import standin.StandInServer;

/** preLogin, CM loginAuth and getToken per SIM operator, through the manager and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CarrierAuthTest {
    /**
     * The masked forms asserted for these numbers keep the first three and last four digits:
     * 13812345678 becomes 138****5678.
     */
    private static final String CM_NUMBER = "13812345678";
    private static final String CT_NUMBER = "18912345678";
    /**
     * Shape every carrier token is checked against: 64 lowercase hex characters.
     */
    private static final String HEX64 = "[0-9a-f]{64}";
    private Application app;
    private BaseVerifyManager manager;
    /** {code, content, operator[, phone]} as the listeners got them. */
    private final List<Object[]> results = new CopyOnWriteArrayList<>();
    /**
     * extras may hold fewer than two entries, and missing ones become null, so every preLogin
     * entry has four slots. A refusal reads {7002, message, null, null}.
     */
    private final PreLoginListener pre = (code, content, extras) -> results.add(new Object[]{code, content,
            extras.length > 0 ? extras[0] : null, extras.length > 1 ? extras[1] : null});
    /**
     * Login and getToken results have three slots: code, content, operator.
     */
    private final LoginEventListener verify = (code, content, op) -> results.add(new Object[]{code, content, op});

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // The module is built only for its side effect of creating the manager; the instance
        // itself is not kept.
        if (BaseVerifyManager.getInstance() == null) {
            new JVerificationModule(new ReactApplicationContext(app));
        }
        manager = BaseVerifyManager.getInstance();
        manager.localInited.set(false);
        manager.preLoginRunning.set(false);
        manager.loginRunning.set(false);
        // pageShowing is static, so a page left open by another test class could otherwise block
        // login here.
        SdkState.pageShowing.set(false);
        // Drop the config an earlier test left, so init fetches a fresh one and nothing refreshes it later.
        Field f = ConfigManager.class.getDeclaredField("cachedConfig");
        f.setAccessible(true);
        f.set(ConfigManager.getInstance(), null);
        // An active, connected TYPE_MOBILE network, so carrier requests go over cellular by
        // default. The CT pre-auth test later switches the CT context to Wi-Fi.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // initVerify results share the results list, as {code, msg}.
        manager.initVerify(app, 3000, (code, msg) -> results.add(new Object[]{code, msg}));
        assertEquals(8000, next()[0]);
    }

    /**
     * The SIM as the phone shows it. The carrier SDKs keep the first context of the process, and
     * Robolectric gives every test a new one, so their TelephonyManager gets the same settings.
     */
    private void sim(String mccMnc, String number) throws Exception {
        // Reads the private "context" field of the object f.a.a.a.d.a.o(app) returns.
        Field cm = f.a.a.a.d.a.class.getDeclaredField("context");
        cm.setAccessible(true);
        for (Context c : new Context[]{app, (Context) cm.get(f.a.a.a.d.a.o(app)), ctContext()}) {
            ShadowTelephonyManager tm = shadowOf(c.getSystemService(TelephonyManager.class));
            tm.setSimState(TelephonyManager.SIM_STATE_READY);
            tm.setSimOperator(mccMnc);
            tm.setLine1Number(number);
            tm.setDataEnabled(true);
            tm.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        }
    }

    /** The context the CT provider (and so CarrierAuthManager) kept. */
    private static Context ctContext() throws ReflectiveOperationException {
        // A static field, hence get(null).
        Field ct = Ct2AuthImpl.class.getDeclaredField("appContext");
        ct.setAccessible(true);
        return (Context) ct.get(null);
    }

    /** The next result, idling the main looper for at most 5 s. */
    private Object[] next() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Same loop as in the other test classes, with a 5 ms pause between looper idles.
            Thread.sleep(5);
        }
        assertFalse("no result", results.isEmpty());
        return results.remove(0);
    }

    private void preLogin() {
        manager.preLogin(app, 3000, new ListenerHolder<>(pre, ListenerHolder.ListenerType.PRELOGINLISTENERBASE));
    }

    private Object[] getToken() throws InterruptedException {
        // requestAuth is the getToken path; success comes back as code 2000.
        manager.requestAuth(app, 3000, new ListenerHolder<>(verify, ListenerHolder.ListenerType.VERIFYLISTENER));
        return next();
    }

    private void loginAuth() {
        // The second LoginParams argument is autoFinish (CtLoginActivityTest passes it the same
        // way); 3000 is the timeout.
        manager.loginAuth(app, new LoginParams(3000, true, null),
                new ListenerHolder<>(verify, ListenerHolder.ListenerType.VERIFYLISTENER));
    }

    /** The 6000 token JSON, decrypted with the key the SDK derives from the app's appKey. */
    public static JSONObject decryptToken(String token) throws Exception {
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the 16 characters at offsets 8 to 23 of StringUtil.md5(APP_KEY). As ASCII
        // they make 16 bytes, an AES-128 key. The token is Base64 text of AES/ECB ciphertext with
        // PKCS5 padding.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(StringUtil.md5(StandInApps.APP_KEY).substring(8, 24)
                .getBytes(StandardCharsets.UTF_8), "AES"));
        return new JSONObject(new String(aes.doFinal(Base64.getDecoder().decode(token)), StandardCharsets.UTF_8));
    }

    /** A 2017 reloads the config in the background; wait until the reload replaced it. */
    private void awaitReload(PreLoginResult old) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 3000;
        // Identity check: the reload must install a new PreLoginResult object, not edit the old
        // one. It fails after 3 s.
        while (ConfigManager.getInstance().getCachedConfig() == old && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(ConfigManager.getInstance().getCachedConfig() != old);
    }

    @Test
    public void preLoginGivesMaskedNumberPerOperatorAndRefusesWhileBusyOrOnCarrierFailure() throws Exception {
        // MCC/MNC 46000 is reported as "CM", 46001 as "CU" and 46011 as "CT" in the assertions
        // below.
        sim("46000", CM_NUMBER);
        preLogin();
        assertArrayEquals(new Object[]{7000, "preLogin success", "CM", "138****5678"}, next());
        sim("46001", null);
        preLogin();
        assertArrayEquals(new Object[]{7000, "preLogin success", "CU", StandInApps.mask(StandInApps.CU_NUMBER)}, next());
        sim("46011", CT_NUMBER);
        preLogin();
        // The first result is still on its way to the main thread: the second call is refused.
        preLogin();
        assertArrayEquals(new Object[]{7002, "preLogin requesting, please try again later", null, null}, next());
        assertArrayEquals(new Object[]{7000, "preLogin success", "CT", "189****5678"}, next());

        // The CU gateway refuses an unknown appId ("应用无效"): mapped to 2017, which reloads the config.
        sim("46001", null);
        // Kept by reference so awaitReload can see the 2017 replace it.
        PreLoginResult config = ConfigManager.getInstance().getCachedConfig();
        // Switches the CU client to an appId the gateway rejects; finally restores the right
        // credentials even when the assertion fails.
        AuthClient.getInstance().login(app, "99166000000000009999", StandInApps.CU_APP_KEY);
        try {
            preLogin();
            assertArrayEquals(new Object[]{2017, "carrier config invalid.", "CU", null}, next());
        } finally {
            AuthClient.getInstance().login(app, StandInApps.CU_APP_ID, StandInApps.CU_APP_KEY);
        }
        awaitReload(config);

        // A CM SIM without a number fails in the CM SDK: 7001.
        sim("46000", null);
        preLogin();
        assertEquals(7001, next()[0]);
    }

    @Test
    public void cuPreLoginTimeoutKeepsItsOwnResultAndLoginAuthAfterItGives6005() throws Exception {
        sim("46001", null);
        // The gateway answers after 3000 ms, well past both the 500 ms preLogin timeout and the CU
        // client's own read timeout.
        CuGatewayEndpoint.delayMs = 3000;
        try {
            manager.preLogin(app, 500, new ListenerHolder<>(pre, ListenerHolder.ListenerType.PRELOGINLISTENERBASE));
            // The CU client's read timeout (real time) queues its answer on the main thread...
            long deadline = System.currentTimeMillis() + 3000;
            // Waits until something is queued on the main looper, which is the CU client's answer
            // after its read timeout.
            while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            }
            // ...and the SDK's 2005 (device clock) ends the session before the main thread runs either.
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            CountDownLatch handled = new CountDownLatch(1);
            // Handlers run their messages in order, so once this posted countDown has run, the
            // timeout message already due on the verify handler has been handled too.
            manager.getVerifyHandler().post(handled::countDown);
            assertTrue(handled.await(3, TimeUnit.SECONDS));
            assertArrayEquals(new Object[]{2005, "request timeout", null, null}, next());
        } finally {
            CuGatewayEndpoint.delayMs = 0;
        }
        // The last preLogin failed: no number for the page, so no page.
        loginAuth();
        // 6005 with no started activity shows that the failed preLogin left nothing for loginAuth
        // to use.
        assertArrayEquals(new Object[]{6005, "login failed.Should invoke preLogin before loginAuth.", null}, next());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void getTokenGivesStandInTokenPerOperatorAndFailsOnBadSecretOrDeadServer() throws Exception {
        sim("46000", CM_NUMBER);
        Object[] cm = getToken();
        assertEquals(2000, cm[0]);
        assertTrue(((String) cm[1]).matches(HEX64));
        assertEquals("CM", cm[2]);
        sim("46001", null);
        Object[] cu = getToken();
        assertEquals(2000, cu[0]);
        assertTrue(((String) cu[1]).matches(HEX64));
        assertEquals("CU", cu[2]);
        // CT: CarrierAuthManager's signed, encrypted request to the pre-auth server.
        sim("46011", CT_NUMBER);
        Object[] ct = getToken();
        // Code and operator are compared together; the token is checked only for its shape.
        assertArrayEquals(new Object[]{2000, "CT"}, new Object[]{ct[0], ct[2]});
        assertTrue(((String) ct[1]).matches(HEX64));

        PreLoginResult.CmConfig ctConfig = ConfigManager.getInstance().getCachedConfig().ctConfig;
        // Edits the cached CT config in place, so the signature the server checks no longer
        // matches. The server's "sign mismatch:" message comes back as the content of 2001.
        ctConfig.appKey = "wrongSecret00000";
        try {
            Object[] bad = getToken();
            assertEquals(2001, bad[0]);
            assertTrue((String) bad[1], ((String) bad[1]).startsWith("sign mismatch:"));
        } finally {
            ctConfig.appKey = StandInApps.CT_APP_SECRET;
        }

        String url = System.getProperty("jv.ct.preauth");
        // The port is taken from a socket that try-with-resources closes at once, so the request
        // to it cannot connect and getToken gives 2001.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("jv.ct.preauth", "http://127.0.0.1:" + closed.getLocalPort() + "/ct/preauth");
        }
        try {
            assertEquals(2001, getToken()[0]);
        } finally {
            // Restores the pre-auth URL for later tests.
            System.setProperty("jv.ct.preauth", url);
        }
    }

    @Test
    public void cmLoginAuthGivesEncryptedTokenJsonAndWrongKeyGives2017() throws Exception {
        sim("46000", CM_NUMBER);
        loginAuth();
        // preLogin is refused while the login runs.
        preLogin();
        assertEquals(6004, next()[0]);
        Object[] ok = next();
        assertEquals(6000, ok[0]);
        assertEquals("CM", ok[2]);
        JSONObject token = decryptToken((String) ok[1]);
        assertEquals(StandInApps.CM_APP_ID, token.getString("appId"));
        assertEquals("CM", token.getString("carrier"));
        assertEquals("login", token.getString("type"));
        // The decrypted JSON carries the CM appId, the carrier, type "login" and a 64-hex inner
        // token.
        assertTrue(token.getString("token").matches(HEX64));

        PreLoginResult config = ConfigManager.getInstance().getCachedConfig();
        // A wrong CM appKey gives 2017 with operator "CM", and the config reload follows as in the
        // CU case.
        config.cmConfig.appKey = "wrongKey";
        try {
            loginAuth();
            assertArrayEquals(new Object[]{2017, "carrier config invalid.", "CM"}, next());
        } finally {
            config.cmConfig.appKey = StandInApps.CM_APP_KEY;
        }
        awaitReload(config);
    }

    @Test
    public void ctPreAuthFollowsEvery30002UrlOverCellularOrWifiAndReportsEachOutcome() throws Exception {
        sim("46011", CT_NUMBER);
        // One ordinary CT getToken first shows that the CT path works before preAuth is called
        // directly.
        assertEquals(2000, getToken()[0]);
        ConnectivityManager cm = ctContext().getSystemService(ConnectivityManager.class);
        TokenCallback callback = new TokenCallback() {
            @Override
            public void onSuccess(int code, String accessCode, String message, String operator) {
                results.add(new Object[]{code, accessCode, operator});
            }

            @Override
            public void onFailure(int code, String message) {
                results.add(new Object[]{code, message});
            }
        };
        // Each pre-auth answer lists three follow-up URLs; every one must produce its own success
        // callback, code 0 with a 64-hex access code.
        CtPreAuthEndpoint.followUps = 3;
        try {
            // Over cellular each url gets its own signed request, all three at once.
            CarrierAuthManager.getInstance().preAuth(callback);
            for (int i = 0; i < 3; i++) {
                Object[] r = next();
                assertEquals(0, r[0]);
                assertTrue(((String) r[1]).matches(HEX64));
                assertEquals("CT", r[2]);
            }
            // Over Wi-Fi each round asks for the cellular network twice, for the request and for the GET to
            // its url: two good rounds, then the url refuses, then no cellular network comes for the GET.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            CtPreAuthEndpoint.followUps = 1;
            // Codes per Wi-Fi round: rounds 0 and 1 succeed; in round 2 the server refuses the
            // follow-up URL (-20008); in round 3 the second cellular request is answered as
            // unavailable (-10003).
            int[] codes = {0, 0, -20008, -10003};
            for (int i = 0; i < codes.length; i++) {
                CtPreAuthEndpoint.followUpsFail = i == 2;
                CarrierAuthManager.getInstance().preAuth(callback);
                // The first grant serves the pre-auth request. The second serves the GET to the
                // follow-up URL, and is refused only when i is 3.
                grantCellular(cm, true);
                grantCellular(cm, i < 3);
                assertEquals(codes[i], next()[0]);
            }
        } finally {
            CtPreAuthEndpoint.followUps = 0;
            CtPreAuthEndpoint.followUpsFail = false;
        }
        // After the last round, no further callback may arrive within 300 ms.
        Thread.sleep(300);
        assertTrue(results.isEmpty());
    }

    /** Answers the next cellular network request: its network, which on this host connects the plain way, or none. */
    private static void grantCellular(ConnectivityManager cm, boolean available) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for the SDK to register a network callback through requestNetwork.
        while (shadowOf(cm).getNetworkCallbacks().isEmpty()) {
            assertTrue("no network request", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
        // Takes the first registered callback from the shadow.
        ConnectivityManager.NetworkCallback request = shadowOf(cm).getNetworkCallbacks().iterator().next();
        if (!available) {
            request.onUnavailable();
            return;
        }
        // This Network's openConnection skips any binding to a network and opens the URL directly,
        // which is enough on the host that runs the tests.
        request.onAvailable(new Network(1) {
            @Override
            public URLConnection openConnection(URL url) throws IOException {
                return url.openConnection();
            }
        });
    }
}
