/*
 * Robolectric tests for AuthClient against StandInServer: each test logs in with an app id and
 * key, asks for primary or secondary authorization, and checks the JSON results that a
 * ResultListener collects. waitFor idles the main looper until the expected number of results has
 * arrived. CuGatewayEndpoint.delayMs is a static that slows the server, so setUp and tearDown
 * reset it to 0 to keep one test's delay from leaking into the next.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CuGatewayEndpoint;
import standin.StandInDevice;
import standin.StandInApps;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AuthClientTest {
    /**
     * A CopyOnWriteArrayList because the listener may add from another thread while waitFor reads
     * the size on the test thread.
     */
    private final List<JSONObject> results = new CopyOnWriteArrayList<>();
    private final ResultListener listener = into(results);

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        CuGatewayEndpoint.delayMs = 0;
    }

    @After
    public void tearDown() {
        CuGatewayEndpoint.delayMs = 0;
    }

    /**
     * A result that is not valid JSON raises an AssertionError inside the listener, with the raw
     * string as its message.
     */
    private static ResultListener into(List<JSONObject> got) {
        return r -> {
            try {
                got.add(new JSONObject(r));
            } catch (Exception e) {
                throw new AssertionError(r, e);
            }
        };
    }

    /** Idles the main looper until the listener has n results (a few seconds at most). */
    private static JSONObject waitFor(List<JSONObject> got, int n) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // The loop ends at n or more results or at the deadline; the assert then fails on too few
        // or too many, for example 2 results when 1 was expected.
        while (got.size() < n && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives work on other threads time to post before the looper is idled
            // again.
            Thread.sleep(10);
        }
        assertEquals(n, got.size());
        return got.get(n - 1);
    }

    private static AuthClient loggedIn(String key) {
        AuthClient client = AuthClient.getInstance();
        // login must succeed here; with the wrong key, it still returns true and the failure only
        // shows up in the later request.
        assertTrue(client.login(RuntimeEnvironment.getApplication(), StandInApps.CU_APP_ID, key));
        return client;
    }

    @Test
    public void primaryGivesAccessCodeAndMaskedMobileSecondaryAToken() throws Exception {
        AuthClient client = loggedIn(StandInApps.CU_APP_KEY);
        client.requestAuthPrimary(3000, listener);
        JSONObject first = waitFor(results, 1);
        assertEquals(0, first.getInt("resultCode"));
        JSONObject data = first.getJSONObject("resultData");
        // The expected code is recomputed from the key and the string appId|1|traceId, with
        // traceId read back from the result; the secondary request below uses 2 in the middle
        // field.
        assertEquals(StandInDevice.code(StandInApps.CU_APP_KEY,
                StandInApps.CU_APP_ID + "|1|" + first.getString("traceId")), data.getString("accessCode"));
        assertEquals(StandInApps.mask(StandInApps.CU_NUMBER), data.getString("mobile"));

        client.requestAuthSecondary(3000, listener);
        JSONObject second = waitFor(results, 2);
        assertEquals(0, second.getInt("resultCode"));
        data = second.getJSONObject("resultData");
        assertEquals(StandInDevice.code(StandInApps.CU_APP_KEY,
                StandInApps.CU_APP_ID + "|2|" + second.getString("traceId")), data.getString("accessCode"));
        // Only the primary answer carries the masked mobile number.
        assertFalse(data.has("mobile"));
    }

    @Test
    public void failuresComeBackAsResultCodeOne() throws Exception {
        // A fresh client has no context: asking before login must answer, not throw.
        Field instance = AuthClient.class.getDeclaredField("instance");
        // setAccessible opens the field, and set(null, null) works because the field is static;
        // getInstance then has to build a client that was never logged in.
        instance.setAccessible(true);
        instance.set(null, null);
        AuthClient.getInstance().requestAuthSecondary(3000, listener);
        assertEquals(1, waitFor(results, 1).getInt("resultCode"));

        // UnicomAuthImpl maps this message to 2017.
        loggedIn("wrong-key").requestAuthSecondary(3000, listener);
        JSONObject wrongKey = waitFor(results, 2);
        // Both failures share result code 1, and the server's message comes back as resultMsg.
        assertEquals(1, wrongKey.getInt("resultCode"));
        assertEquals("验签失败", wrongKey.getString("resultMsg"));
    }

    @Test
    public void slowServerTimesOutOnceWithoutTouchingTheNextRequest() throws Exception {
        AuthClient client = loggedIn(StandInApps.CU_APP_KEY);
        // A 1500 ms server delay against a 300 ms client timeout makes the timeout answer first.
        CuGatewayEndpoint.delayMs = 1500;
        client.requestAuthPrimary(300, listener);
        JSONObject late = waitFor(results, 1);
        assertEquals(1, late.getInt("resultCode"));
        assertEquals("请求超时", late.getString("resultMsg"));

        CuGatewayEndpoint.delayMs = 0;
        // A separate list shows which listener any late answer reaches.
        List<JSONObject> next = new CopyOnWriteArrayList<>();
        client.requestAuthSecondary(3000, into(next));
        // The first request's own timer fires now; it must reach no listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The next request still gets exactly one success, even though its reply races the old
        // request's timer.
        assertEquals(0, waitFor(next, 1).getInt("resultCode"));
        // Still one entry: neither the late server reply nor the first request's timer delivered a
        // second result to the original listener.
        assertEquals(1, results.size());
    }
}
