package com.welreren.prison;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.welreren.prison.activity.LoginActivity;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.util.Constants;
import com.welreren.prison.util.SharePreferenceUtil;
import com.welreren.prison.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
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
        // A fresh process's IM SDK (a static that outlives each test's application): signed out,
        // with only this application's message listener.
        ReflectionHelpers.setField(V2TIMManager.getInstance(), "loginStatus", 3);
        List<?> listeners = ReflectionHelpers.getField(V2TIMManager.getInstance(), "listeners");
        listeners.subList(0, Math.max(0, listeners.size() - 1)).clear();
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

    /** A new account logged in through LoginActivity; answers the MainActivity it opens. */
    protected MainActivity mainAfterLogIn(String phone) {
        return Robolectric.buildActivity(MainActivity.class, logIn(phone)).setup().get();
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

    /** The screen of this class once the app opened it, built and shown. */
    protected static <T extends Activity> T next(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }


    /** Taps the paying screen's button and waits until the screen holds the order the server made for it. */
    protected void order(Activity payScreen) {
        payScreen.findViewById(R.id.reg_btn).performClick();
        waitFor(() -> server.lastOrderId() != null && server.lastOrderId().equals(ReflectionHelpers.getField(payScreen, "orderId")));
    }

    /** Runs the main looper until the condition holds (Net answers from its own thread). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        boolean done;
        while (!(done = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done);
    }

    /** A complete account on the server (password 123456), logged in through the login screen; answers the intent of the MainActivity it opens. */
    protected Intent logIn(String phone) {
        server.addUser(phone, "123456");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        return started(MainActivity.class);
    }

    /** Waits until the app starts this screen (screens started before it are passed over); returns its intent. */
    protected static Intent started(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * WeChat's answer to a payment: starts WXPayEntryActivity as WeChat does, with a pay response
     * of this code and the message checksum the SDK checks; returns the started screen.
     */
    protected static Activity wxPayResult(int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp", app = "com.tencent.mm";
        int sdk = 0x28000000;
        byte[] md5 = MessageDigest.getInstance("MD5").digest((content + sdk + app + "mMcShCsTr").substring(1, 9).getBytes(UTF_8));
        StringBuilder checksum = new StringBuilder();
        for (byte b : md5) {
            checksum.append(String.format("%02x", b & 0xff));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", app)
                .putExtra("_mmessage_checksum", checksum.toString().getBytes(UTF_8));
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    /** MainActivity on the profile tab, once the prison's settings are stored (Used leaves its default). */
    protected MainActivity profile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !SharePreferenceUtil.getUsed().equals("视频通话"));
        main.findViewById(R.id.main_my).performClick();
        waitFor(() -> main.findViewById(R.id.username) != null && ((TextView) main.findViewById(R.id.username)).length() > 0);
        return main;
    }

    /** Taps the picture view, picks "拍照" and answers the camera with a picture carrying these ID-card fields. */
    public static void takePhoto(Activity activity, View view, Map<String, String> fields) throws IOException {
        view.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        PrisonServer.writeCardImage(new File(output.getPath()), 320, 200, fields);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** The real-name check that reg5 opened for a result: agree, answer its dialog, hand its result back to reg5. */
    protected static void verified(Activity reg5, Class<? extends Activity> screen, String answer) {
        Intent intent = started(screen);
        Activity shiming = Robolectric.buildActivity(screen, intent).setup().get();
        waitFor(() -> ((TextView) shiming.findViewById(R.id.content)).length() > 0);
        shiming.findViewById(R.id.agree_btn).performClick();
        confirm(answer);
        waitFor(shiming::isFinishing);
        shadowOf(reg5).receiveResult(intent, shadowOf(shiming).getResultCode(), null);
        waitFor(reg5::isFinishing);
    }

    /** Waits for a dialog showing this message and presses its positive button. */
    public static void confirm(String message) {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** WeChat's payment answer as WXPayEntryActivity passes it on: the broadcast with the error code. */
    public static void payResult(int errCode) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constants.ACTION_WXPAY_RESULT).putExtra("data", errCode));
    }
}
