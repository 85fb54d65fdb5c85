/*
 * Tests CloudSave's static Load, Save and LoginThird, which report through the callbacks below.
 * Each callback pushes its result onto one queue that the tests take in order. Methods run in name
 * order, so a_ runs before b_ logs in and can check the not-logged-in failure; b_ then walks
 * through success and two kinds of failure.
 */
package com.mellevex.east2westsdkex;

import static org.junit.Assert.assertEquals;

import com.mellevex.TestSupport;
import com.mellevex.east2westsdk.Callback;
import com.mellevex.east2westsdk.ConfigParam;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The cloud save rules and error paths; the first test runs before any login. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CloudSaveTest {
    /**
     * Holds results in arrival order: a success gives a string, a failure an integer code.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final Callback.CloudLoadCallback load = new Callback.CloudLoadCallback() {
        public void onLoadFailed(int ret) {
            results.add(ret);
        }

        public void onLoadSuccessful(String ret) {
            results.add(ret);
        }
    };
    private final Callback.CloudSaveCallback save = new Callback.CloudSaveCallback() {
        public void onSaveSuccessful() {
            results.add("saved");
        }

        public void onSaveFailed(int ret) {
            results.add(ret);
        }
    };

    private Object next() throws InterruptedException {
        // Returns null after ten seconds, which then fails the assertEquals.
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void a_loadAndSaveBeforeLoginFail() throws Exception {
        CloudSave.Load("slot", load);
        CloudSave.Save("slot", "1.0", "data", save);
        // Both calls fail with -1003 before any login.
        assertEquals(-1003, next());
        assertEquals(-1003, next());
    }

    @Test
    public void b_saveThenLoadRoundTripsAndBadRepliesFail() throws Exception {
        TestSupport.startServer();
        // The round trip below needs the server started just above and the configured URL.
        CloudSave.setURL(ConfigParam.getInstance(RuntimeEnvironment.getApplication()).E2WCloudSaveUrl);
        // A random game id gives an empty slot on every run, so the first load fails with -1000.
        CloudSave.LoginThird("openid1", "game-" + UUID.randomUUID(), "", "uc", "sign",
                (ret, msg) -> results.add(ret));
        assertEquals(0, next());
        CloudSave.Load("slot", load);
        assertEquals(-1000, next());
        // The text mixes non-ASCII characters, a quote and a backslash, all of which must survive
        // the trip both ways.
        String text = "存档 d\"D\\ 0123";
        CloudSave.Save("slot", "1.0", text, save);
        assertEquals("saved", next());
        CloudSave.Load("slot", load);
        assertEquals(text, next());
        // A well-formed reply of another shape fails both calls with -1001.
        CloudSave.setURL(TestSupport.serve("{\"data\":\"x\",\"tm\":\"18/12/2026 10:00\"}"));
        CloudSave.Load("slot", load);
        assertEquals(-1001, next());
        CloudSave.Save("slot", "1.0", text, save);
        assertEquals(-1001, next());
        // Nothing listens on port 1, and the connection failure gives -1002.
        CloudSave.setURL("http://127.0.0.1:1/");
        CloudSave.Load("slot", load);
        assertEquals(-1002, next());
        CloudSave.Save("slot", "1.0", text, save);
        assertEquals(-1002, next());
    }
}
