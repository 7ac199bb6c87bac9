/*
 * Exercises SettingActivity's account entries (log out, password change, phone change) against the
 * test server. Each change is checked on both sides: the token and id stored through
 * SharePreferenceUtil, and the server's user record. The helpers type into fields, wait for a
 * named toast, and open the screen an entry starts. The rule tests walk one form through its error
 * toasts in the order the screen checks them, fixing one field at a time.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.welreren.prison.activity.EditPasswordActivity;
import com.welreren.prison.activity.EditPhoneActivity;
import com.welreren.prison.activity.LoginActivity;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.activity.SettingActivity;
import com.welreren.prison.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J6 log out, J7 change password, J8 change phone: the account entries of SettingActivity. */
public class SettingTest extends AppTest {

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The latest toast is never reset here, so two identical messages in a row would pass the
     * second wait at once. The tests keep consecutive messages distinct.
     */
    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Clicks the entry, then builds the screen from the intent the entry started, because
     * Robolectric records startActivity without running it.
     */
    private <T extends android.app.Activity> T open(SettingActivity setting, int entry, Class<T> screen) {
        setting.findViewById(entry).performClick();
        return Robolectric.buildActivity(screen, shadowOf(setting).getNextStartedActivity()).setup().get();
    }

    @Test
    public void logOutClearsTokenAndClosesScreens() {
        loggedIn("13800000001", "secret1");
        // MainActivity is built as well, so the test can check that logout also finishes it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.loginout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出登录?", shadowOf(dialog).getMessage().toString());
        // The negative button only closes the confirmation; the token must survive it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertNotEquals("", SharePreferenceUtil.getAuthToken());
        setting.findViewById(R.id.loginout).performClick();
        // The positive button clears token and id, starts LoginActivity and finishes every open
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> SharePreferenceUtil.getAuthToken().isEmpty());
        assertEquals("", SharePreferenceUtil.getId());
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> main.isFinishing() && setting.isFinishing());
    }

    @Test
    public void changePasswordStoresNewToken() {
        loggedIn("13800000001", "secret1");
        // Kept to prove that the server issues a new token on a password change.
        String oldToken = SharePreferenceUtil.getAuthToken();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        EditPasswordActivity edit = open(setting, R.id.password, EditPasswordActivity.class);
        type(edit, R.id.oldPass, "secret1");
        type(edit, R.id.newPass, "newpass1");
        type(edit, R.id.rePass, "newpass1");
        edit.findViewById(R.id.save).performClick();
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertNotEquals(oldToken, SharePreferenceUtil.getAuthToken());
        // The stored token must equal the one the server now holds for the user.
        assertEquals(server.user("13800000001").get("authToken").getAsString(), SharePreferenceUtil.getAuthToken());
        assertEquals("newpass1", server.user("13800000001").get("password").getAsString());
    }

    @Test
    public void passwordRulesAndWrongOldPassword() {
        loggedIn("13800000001", "secret1");
        String token = SharePreferenceUtil.getAuthToken();
        // Built directly, without going through SettingActivity, to test the form's checks alone.
        EditPasswordActivity edit = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
        type(edit, R.id.oldPass, "secret1");
        edit.findViewById(R.id.save).performClick();
        // With only the old password filled, the empty new password is reported first.
        toast("请输入密码");
        type(edit, R.id.newPass, "short");
        type(edit, R.id.rePass, "shorT");
        edit.findViewById(R.id.save).performClick();
        // The two fields differ only in letter case, and the comparison still rejects them.
        toast("两次密码输入不一致");
        type(edit, R.id.rePass, "short");
        edit.findViewById(R.id.save).performClick();
        // "short" has 5 characters, so once both fields match it fails the minimum of 6.
        toast("位数太少，请输入6位以上新密码");
        type(edit, R.id.oldPass, "wrong1");
        type(edit, R.id.newPass, "newpass1");
        type(edit, R.id.rePass, "newpass1");
        edit.findViewById(R.id.save).performClick();
        // Only a form that passes every local check reaches the server, which rejects the wrong
        // old password.
        toast("原密码错误");
        assertFalse(edit.isFinishing());
        // A failed change leaves the screen open and the stored token unchanged.
        assertEquals(token, SharePreferenceUtil.getAuthToken());
    }

    @Test
    public void changePhoneWithCode() {
        loggedIn("13800000001", "secret1");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        EditPhoneActivity edit = open(setting, R.id.phone, EditPhoneActivity.class);
        type(edit, R.id.phone_edit, "13900000002");
        edit.findViewById(R.id.reg_send_btn).performClick();
        toast("发送成功");
        // After a successful send the button shows the countdown, starting at 60.
        assertEquals("60", ((TextView) edit.findViewById(R.id.reg_send_btn)).getText().toString());
        // The code the server issued for the new number.
        type(edit, R.id.code_edit, server.smsCode("13900000002"));
        edit.findViewById(R.id.reg_btn).performClick();
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The record moves to the new number and keeps the same id; the old number no longer has a
        // record.
        assertEquals(SharePreferenceUtil.getId(), server.user("13900000002").get("id").getAsString());
        assertNull(server.user("13800000001"));
    }

    @Test
    public void phoneEmptyFieldsTakenNumberAndWrongCode() {
        // Registering the target number first triggers the "already registered" refusal.
        server.addUser("13900000002", "other12");
        loggedIn("13800000001", "secret1");
        EditPhoneActivity edit = Robolectric.buildActivity(EditPhoneActivity.class).setup().get();
        edit.findViewById(R.id.reg_send_btn).performClick();
        toast("请输入手机号码");
        type(edit, R.id.phone_edit, "13900000002");
        edit.findViewById(R.id.reg_send_btn).performClick();
        toast("该手机号已注册");
        type(edit, R.id.phone_edit, "13900000003");
        edit.findViewById(R.id.reg_btn).performClick();
        toast("请输入验证码");
        edit.findViewById(R.id.reg_send_btn).performClick();
        toast("发送成功");
        // Picks a code that always differs from the issued one: "111111" if the server sent
        // "000000", otherwise "000000".
        type(edit, R.id.code_edit, "000000".equals(server.smsCode("13900000003")) ? "111111" : "000000");
        edit.findViewById(R.id.reg_btn).performClick();
        toast("验证码错误");
        assertFalse(edit.isFinishing());
        // A refused code creates no record for the new number.
        assertNull(server.user("13900000003"));
    }
}
