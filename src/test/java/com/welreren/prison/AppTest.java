package com.welreren.prison;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welreren.prison.util.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.PrisonServer;

/**
 * Base of the app's tests: a fresh backend replacement for each test, the app pointed at it
 * through {@code prison.server}, and the one wait helper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected PrisonServer server;

    @Before
    public void startServer() throws Exception {
        server = PrisonServer.start();
        System.setProperty("prison.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("prison.server");
    }

    /** A complete account on the server (addUser) whose token and id are stored, as a log-in leaves them. */
    protected void loggedIn(String phone, String password) {
        SharePreferenceUtil.setId(server.addUser(phone, password));
        SharePreferenceUtil.setAuthToken(server.user(phone).get("authToken").getAsString());
    }

    /** Runs the main looper until the condition holds (Net answers from its own thread). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
