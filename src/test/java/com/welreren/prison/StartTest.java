/*
 * Robolectric tests of what MainActivity does when it starts. With a logged-in account it loads
 * the prison's settings into SharePreferenceUtil, and its tabs swap the fragment in
 * R.id.center_frame. With a token that no account holds, it clears the stored login and goes to
 * LoginActivity. Its start-up checks open their screens one finding at a time. Each test edits the
 * server's account object directly and drives the activity's lifecycle through an
 * ActivityController. It then reads the screens MainActivity started, in the order they were
 * started, through next.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welreren.prison.activity.EditPasswordActivity;
import com.welreren.prison.activity.LoginActivity;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.activity.QianFeiActivity;
import com.welreren.prison.activity.QiangzhiMessageActivity;
import com.welreren.prison.activity.RegActivity2;
import com.welreren.prison.activity.ShimingActivity;
import com.welreren.prison.fragment.MainFragment;
import com.welreren.prison.fragment.MyFragment;
import com.welreren.prison.fragment.VideoFragment;
import com.welreren.prison.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: the app's start and its start-up checks. */
public class StartTest extends AppTest {

    /** The next screen MainActivity opens (waits for it). */
    private static Intent next(MainActivity main) {
        // peek only looks, so the wait leaves the intent queued. The get below removes it, so the
        // following call sees the next screen MainActivity starts rather than this one again.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startStoresPrisonSettingsAndTabsSwitch() {
        loggedIn("13800000001", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings arrive from the server after setup returns. The used value is the sign that
        // they have been stored, so the three flags below are read only after it.
        waitFor(() -> SharePreferenceUtil.getUsed().equals("视频会见"));
        assertTrue(SharePreferenceUtil.getPayFamily() && SharePreferenceUtil.getUseCard() && SharePreferenceUtil.getOpenSVideo());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.center_frame) instanceof MainFragment);
        main.findViewById(R.id.main_video).performClick();
        // The fragment swap may be committed after the click returns, so the test waits instead of
        // asserting at once.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.center_frame) instanceof VideoFragment);
        main.findViewById(R.id.main_my).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.center_frame) instanceof MyFragment);
    }

    @Test
    public void withoutValidTokenOpensLogin() {
        // "expired" is a token that no account holds, so the first request that needs a login is
        // refused. MainActivity is then expected to reset both stored values to empty strings,
        // open LoginActivity and finish itself.
        SharePreferenceUtil.setAuthToken("expired");
        SharePreferenceUtil.setId("9");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        assertEquals("", SharePreferenceUtil.getAuthToken());
        assertEquals("", SharePreferenceUtil.getId());
        assertTrue(main.isFinishing());
    }

    /** Real name, then 69, 70, 56 in turn: each finding opens its screen, and is asked again on every resume. */
    @Test
    public void checksOpenTheirScreensInOrder() {
        loggedIn("13800000001", "secret1");
        // user is the server's live account object, so each property set below takes effect on the
        // next request without any further call.
        JsonObject user = server.user("13800000001");
        // Every finding is set up at once: no real-name pass, a prisoner name with an empty perid,
        // a forced message and 12.5 in arrears. Each start or resume is expected to open only the
        // screen of the first finding still left.
        user.addProperty("shiming", false);
        user.addProperty("pname", "王磊");
        // An empty perid is what lets the server's prisoner check report a duplicate, when more
        // than one seeded prisoner has this name at the account's prison and area.
        user.addProperty("perid", "");
        server.forceMessage("13800000001", "请尽快补充证明材料");
        user.addProperty("qianfei", 12.5f);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(ShimingActivity.class.getName(), next(main).getComponent().getClassName());

        // Pausing and resuming runs the checks again, and this time the duplicate-prisoner dialog
        // is expected.
        controller.pause().resume();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "由于远方亲人信息出现重复，请重新确认信息".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent edit = next(main);
        assertEquals(RegActivity2.class.getName(), edit.getComponent().getClassName());
        // The positive button is expected to open RegActivity2 with both the edit and noshow
        // extras set to true.
        assertTrue(edit.getBooleanExtra("edit", false) && edit.getBooleanExtra("noshow", false));

        // Giving a perid removes the duplicate finding, so the next resume goes on to the forced
        // message.
        user.addProperty("perid", "P0003");
        controller.pause().resume();
        Intent forced = next(main);
        assertEquals(QiangzhiMessageActivity.class.getName(), forced.getComponent().getClassName());
        QiangzhiMessageActivity message = Robolectric.buildActivity(QiangzhiMessageActivity.class, forced).setup().get();
        assertEquals("请尽快补充证明材料", ((TextView) message.findViewById(R.id.content)).getText().toString());
        message.findViewById(R.id.ok_btn).performClick();
        assertTrue(message.isFinishing());
        EditPasswordActivity password = next(EditPasswordActivity.class);
        ((TextView) password.findViewById(R.id.oldPass)).setText("secret1");
        ((TextView) password.findViewById(R.id.newPass)).setText("secret2");
        ((TextView) password.findViewById(R.id.rePass)).setText("secret2");
        // Changing secret1 to secret2 makes the server drop the forced message and issue a new
        // token. The next resume therefore gets past that message to the arrears check.
        password.findViewById(R.id.save).performClick();
        waitFor(password::isFinishing);

        controller.pause().resume();
        Intent arrears = next(main);
        assertEquals(QianFeiActivity.class.getName(), arrears.getComponent().getClassName());
        // 12.5 is exact in a float, so a delta of 0 is enough. The message shows the float joined
        // into text, which gives "12.5".
        assertEquals(12.5f, arrears.getFloatExtra("money", 0), 0);
        assertTrue(arrears.getStringExtra("message").startsWith("您的账户已欠费,欠费金额:12.5元"));
    }
}
