package com.welreren.prison;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welreren.prison.activity.LoginActivity;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

    /** A complete account (PrisonServer.addUser, password 123456), logged in through LoginActivity. */
    protected void login(String phone) {
        server.addUser(phone, "123456");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_phone_edit)).setText(phone);
        ((TextView) login.findViewById(R.id.login_password_edit)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        shadowOf(login).getNextStartedActivity();
    }

    /**
     * MainActivity once its start-up checks are done (the last, 56, answers behind Net's progress dialog; an account
     * that is verified and owes nothing gets there), switched to the meeting tab with its status (30) shown.
     */
    protected MainActivity videoTab() {
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.main_video).performClick();
        waitFor(() -> main.findViewById(R.id.line1) != null && ((TextView) main.findViewById(R.id.line1)).length() > 0);
        return main;
    }

    /** The screen of this class once `from` opened it (the last one started), built and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() != null
                && cls.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What WXPayEntryActivity broadcasts when WeChat answers a payment with this code (0 paid, -1 failed, -2 cancelled). */
    protected static void wxPayResult(Activity activity, int code) {
        activity.sendBroadcast(new Intent(Constants.ACTION_WXPAY_RESULT).setPackage(activity.getPackageName()).putExtra("data", code));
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
