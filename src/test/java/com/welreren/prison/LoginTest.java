/*
 * Checks LoginActivity against the test server. A good phone and password give a success toast, a
 * stored token and user id, a logged-in IM SDK and a started MainActivity before the screen
 * finishes. Bad input is reported by toast in a fixed order: missing phone, then missing password,
 * then wrong credentials. After bad input the screen stays open and no token is stored.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.tencent.imsdk.v2.V2TIMManager;
import com.welreren.prison.activity.LoginActivity;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J3: log in. */
public class LoginTest extends AppTest {

    @Test
    public void logInOpensMainWithTokenStored() {
        // addUser returns the new user's id, which must end up stored after login.
        String id = server.addUser("13800000001", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_edit)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password_edit)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        // Login answers asynchronously, so the checks wait until the screen finishes before
        // reading the toast and stored values.
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(server.user("13800000001").get("authToken").getAsString(), SharePreferenceUtil.getAuthToken());
        assertEquals(id, SharePreferenceUtil.getId());
        // 1 is the IM SDK's logged-in status, so login also signs the user in to messaging.
        assertEquals(1, V2TIMManager.getInstance().getLoginStatus());
    }

    @Test
    public void emptyFieldsAndWrongPasswordStayOnLogin() {
        server.addUser("13800000001", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty only the phone message appears, so the phone is checked before
        // the password.
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> "请输入手机号码".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.login_phone_edit)).setText("13800000001");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> "请输入密码".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.login_password_edit)).setText("wrong");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login leaves the stored token as an empty string.
        assertEquals("", SharePreferenceUtil.getAuthToken());
    }
}
