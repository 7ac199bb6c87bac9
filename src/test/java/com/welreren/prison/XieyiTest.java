/*
 * Robolectric tests of the terms screen XieyiActivity and the terms pages. At start, an account
 * that has not accepted the terms is sent to XieyiActivity. Agreeing there is stored on the server
 * and the start goes on; rejecting closes every screen. From LoginActivity's signup button,
 * agreeing returns RESULT_OK, which leads on to RegActivity1, and rejecting closes only the terms
 * screen. The terms screen's two links and SettingActivity's two entries open ShowXieyiActivity
 * with type 1 or 2.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.welreren.prison.activity.LoginActivity;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.activity.RegActivity1;
import com.welreren.prison.activity.SettingActivity;
import com.welreren.prison.activity.ShowXieyiActivity;
import com.welreren.prison.activity.XieyiActivity;
import com.welreren.prison.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** J2: accept the terms; read the service and privacy terms. */
public class XieyiTest extends AppTest {

    private static Intent next(Activity activity) {
        // peek leaves the intent queued while waiting. get then takes it, so each call returns the
        // next screen started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void agreeOnStartIsStoredAndStartGoesOn() {
        loggedIn("13800000001", "secret1");
        // With agreed false the server answers null to the prison request, which should send
        // MainActivity to XieyiActivity.
        server.user("13800000001").addProperty("agreed", false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = next(controller.get());
        assertEquals(XieyiActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records started activities but does not launch them, so the terms screen is
        // built here from the recorded intent.
        XieyiActivity xieyi = Robolectric.buildActivity(XieyiActivity.class, intent).setup().get();
        xieyi.findViewById(R.id.agree_btn).performClick();
        waitFor(xieyi::isFinishing);
        // The agreement is checked on the server's account, not only on the device.
        assertTrue(server.user("13800000001").get("agreed").getAsBoolean());
        controller.pause().resume();
        // After the resume the start goes on as far as storing the prison settings.
        waitFor(() -> SharePreferenceUtil.getUsed().equals("视频会见"));
    }

    @Test
    public void agreeFromLoginGoesOnToSignup() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.reg_btn).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        XieyiActivity xieyi = Robolectric.buildActivity(XieyiActivity.class, forResult.intent).setup().get();
        xieyi.findViewById(R.id.agree_btn).performClick();
        assertTrue(xieyi.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(xieyi).getResultCode());
        // Robolectric does not pass results between activities, so the RESULT_OK seen above is fed
        // back to LoginActivity by hand.
        shadowOf(login).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertEquals(RegActivity1.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** Reject from log-in closes only the dialog; on start it closes every screen. */
    @Test
    public void rejectCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.reg_btn).performClick();
        XieyiActivity xieyi = Robolectric.buildActivity(XieyiActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        xieyi.findViewById(R.id.reject_btn).performClick();
        waitFor(xieyi::isFinishing);
        assertFalse(login.isFinishing());

        // The LoginActivity built above is still open when a new MainActivity shows the terms at
        // start.
        loggedIn("13800000001", "secret1");
        server.user("13800000001").addProperty("agreed", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        xieyi = Robolectric.buildActivity(XieyiActivity.class, next(main)).setup().get();
        xieyi.findViewById(R.id.reject_btn).performClick();
        waitFor(main::isFinishing);
        // Rejecting at start is expected to finish even that earlier LoginActivity, and to leave
        // the acceptance unset on the server.
        assertTrue(login.isFinishing());
        assertFalse(server.user("13800000001").get("agreed").getAsBoolean());
    }

    /** The dialog's links and SettingActivity's two entries open the service terms (1) and privacy terms (2). */
    @Test
    public void linksShowTermsPages() {
        loggedIn("13800000001", "secret1");
        XieyiActivity xieyi = Robolectric.buildActivity(XieyiActivity.class).setup().get();
        TextView content = xieyi.findViewById(R.id.content);
        // The spans are taken in text order: the service terms link first, then the privacy terms
        // link.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String[][] pages = {{"服务协议", "服务协议\n一、本软件为服刑人员家属"}, {"隐私条款", "隐私条款\n一、我们收集您的手机号"}};
        int[] entries = {R.id.see_xieyi, R.id.see_yinsi};
        for (int i = 0; i < 2; i++) {
            int type = i + 1;
            // The span's onClick is called directly, as a tap on the link would.
            links[i].onClick(content);
            // i + 1 gives type 1 for the service terms and 2 for the privacy terms, whether the
            // page is reached from the link or from the settings entry.
            assertEquals(type, shadowOf(xieyi).getNextStartedActivity().getIntExtra("type", 0));
            setting.findViewById(entries[i]).performClick();
            Intent intent = shadowOf(setting).getNextStartedActivity();
            assertEquals(type, intent.getIntExtra("type", 0));
            ShowXieyiActivity page = Robolectric.buildActivity(ShowXieyiActivity.class, intent).setup().get();
            assertEquals(pages[i][0], ((TextView) page.findViewById(R.id.main_title_text)).getText().toString());
            TextView text = page.findViewById(R.id.content);
            String start = pages[i][1];
            // The page text arrives after setup, so the test waits for it and compares only its
            // start.
            waitFor(() -> text.getText().toString().startsWith(start));
        }
    }
}
