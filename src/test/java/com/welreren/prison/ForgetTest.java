/*
 * Tests resetting a forgotten password with ForgetActivity: request an SMS code, enter it with the
 * new password twice, then log in with it. The first test follows the happy path from
 * LoginActivity's forget button. The second checks refusals in order: an unregistered phone, a
 * password mismatch, then a wrong code, and that the stored password stays the same. type fills
 * fields without submitting on ForgetActivity, while its LoginActivity overload also presses log
 * in.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.welreren.prison.activity.ForgetActivity;
import com.welreren.prison.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J5: reset a forgotten password with an SMS code. */
public class ForgetTest extends AppTest {

    private static void type(ForgetActivity forget, int id, String text) {
        ((EditText) forget.findViewById(id)).setText(text);
    }

    private static void toast(String text) {
        // Toasts come from asynchronous requests, so the text is awaited, not read once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resetWithCodeThenNewPasswordLogsIn() {
        server.addUser("13800000001", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_btn).performClick();
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(forget, R.id.reg_phone_edit, "13800000001");
        forget.findViewById(R.id.reg_send_btn).performClick();
        toast("发送成功");
        // After a successful send the button stays disabled, while a refused send leaves it
        // enabled.
        assertFalse(forget.findViewById(R.id.reg_send_btn).isEnabled());
        type(forget, R.id.reg_code_edit, server.smsCode("13800000001"));
        type(forget, R.id.reg_passwrod_edit, "newpass1");
        type(forget, R.id.reg_repasswrod_edit, "newpass1");
        forget.findViewById(R.id.reg_btn).performClick();
        waitFor(forget::isFinishing);
        assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast());

        type(login, "13800000001", "newpass1");
        // The login screen finishing is the proof that the new password was accepted.
        waitFor(login::isFinishing);
    }

    private static void type(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.login_phone_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void unknownPhoneMismatchAndWrongCodeAreRefused() {
        server.addUser("13800000001", "secret1");
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        type(forget, R.id.reg_phone_edit, "13900000009");
        forget.findViewById(R.id.reg_send_btn).performClick();
        toast("该手机号未注册");
        assertTrue(forget.findViewById(R.id.reg_send_btn).isEnabled());
        type(forget, R.id.reg_phone_edit, "13800000001");
        forget.findViewById(R.id.reg_send_btn).performClick();
        toast("发送成功");
        // Picks a code that surely differs from the issued one: if the server issued 000000,
        // 111111 is typed; otherwise 000000 is.
        type(forget, R.id.reg_code_edit, "000000".equals(server.smsCode("13800000001")) ? "111111" : "000000");
        type(forget, R.id.reg_passwrod_edit, "newpass1");
        type(forget, R.id.reg_repasswrod_edit, "newpass2");
        forget.findViewById(R.id.reg_btn).performClick();
        // The mismatch is refused first; once both passwords match, the wrong code is refused
        // next.
        toast("两次密码输入不一致");
        type(forget, R.id.reg_repasswrod_edit, "newpass1");
        forget.findViewById(R.id.reg_btn).performClick();
        toast("验证码错误");
        assertFalse(forget.isFinishing());
        assertEquals("secret1", server.user("13800000001").get("password").getAsString());
    }
}
