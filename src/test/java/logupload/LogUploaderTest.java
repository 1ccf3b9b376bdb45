/*
 * Runs LogUploader against the server started in setUp, whose LogEndpoint records every entry it
 * receives and can be switched to fail. Each upload sets the level, hands over the batch and then
 * waits on the serial executor, so the work is done before any assertion. ALL sends every entry,
 * ERROR sends only entries whose rt is not 0, and OFF sends none. A failed batch is kept in
 * LogCache, encrypted and capped at the newest ten entries, and is sent ahead of the next batch.
 */
package logupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.chinatelecom.account.api.Helper;
import standin.LogEndpoint;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // LogEndpoint's fields are static and shared by all tests, so the failure switch and the
        // received list are reset before each one.
        StandInServer.start();
        LogEndpoint.fail = false;
        LogEndpoint.received.clear();
    }

    @After
    public void tearDown() {
        // Resets the switch even when a test fails midway, so a failing endpoint does not carry
        // over.
        LogEndpoint.fail = false;
    }

    /**
     * "n" identifies an entry in what the endpoint received; "rt" is the value the ERROR level
     * filters on.
     */
    private static String log(int n, int rt) {
        return "{\"n\":" + n + ",\"rt\":" + rt + "}";
    }

    /** Uploads under the given level and waits until the uploader's serial worker is done. */
    private void upload(String level, String... logs) throws InterruptedException {
        LogUploader.setLogLevel(ctx, level);
        LogUploader.uploadLogs(ctx, Arrays.asList(logs));
        CountDownLatch done = new CountDownLatch(1);
        // This task runs on a single thread, in order, behind the work uploadLogs queued, so the
        // latch opens only after that work ends; the 5 s bound turns a hang into a failure.
        cn.com.chinatelecom.account.api.h.a.a(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static List<Integer> receivedNumbers() throws Exception {
        List<Integer> numbers = new ArrayList<>();
        for (String entry : LogEndpoint.received) {
            numbers.add(new JSONObject(entry).getInt("n"));
        }
        return numbers;
    }

    @Test
    public void allLevelSendsEverythingAndLeavesNoCache() throws Exception {
        upload("ALL", log(1, 0), log(2, 5));
        assertEquals(Arrays.asList(1, 2), receivedNumbers());
        assertEquals("", LogCache.read(ctx));
    }

    @Test
    public void errorLevelSendsOnlyFailuresAndOffSendsNothing() throws Exception {
        // rt 0 is dropped while 5 and -1 are sent, so any non-zero rt counts: [2, 3].
        upload("ERROR", log(1, 0), log(2, 5), log(3, -1));
        assertEquals(Arrays.asList(2, 3), receivedNumbers());
        // The received list is not cleared between uploads, so OFF must leave it at [2, 3].
        upload("OFF", log(4, 5));
        assertEquals(Arrays.asList(2, 3), receivedNumbers());
    }

    @Test
    public void failedUploadIsCachedEncryptedAndSentNextTime() throws Exception {
        LogEndpoint.fail = true;
        String[] batch = new String[12];
        for (int i = 0; i < batch.length; i++) {
            batch[i] = log(i, 0);
        }
        upload("ALL", batch);
        String cache = LogCache.read(ctx);
        // The cache is Base64 text of the IV-prefixed cipher text; Helper.dneulret takes the
        // decoded bytes back to JSON array text.
        JSONArray cached = new JSONArray(new String(Helper.dneulret(Base64.decode(cache, Base64.DEFAULT))));
        // At most 10 go out per upload: the two oldest were dropped.
        assertEquals(10, cached.length());
        // 12 entries (n 0 to 11) with a cap of 10: n 0 and 1 are dropped, so the oldest kept is 2.
        assertEquals(2, cached.getJSONObject(0).getInt("n"));
        assertTrue(LogEndpoint.received.isEmpty());

        LogEndpoint.fail = false;
        // The 10 cached entries (2 to 11) plus these 3 make 13; the cap drops 2, 3 and 4, so 5 to
        // 14 are sent in order.
        upload("ALL", log(12, 0), log(13, 0), log(14, 0));
        assertEquals(Arrays.asList(5, 6, 7, 8, 9, 10, 11, 12, 13, 14), receivedNumbers());
        assertEquals("", LogCache.read(ctx));
    }
}
