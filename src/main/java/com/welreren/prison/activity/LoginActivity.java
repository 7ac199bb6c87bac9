/*
 * Runs the phone and password login screen and sends the user on to the agreement, registration,
 * password recovery or main screens. Tapping login checks both fields and posts them through Net.
 * On success it stores the returned auth token and id in SharePreferenceUtil, uses those stored
 * values to sign in to Tencent IM, and opens MainActivity. Registration takes two steps: the
 * agreement screen is started for a result with request code 200, and only an OK result with that
 * code goes on to RegActivity1.
 */
package com.welreren.prison.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welreren.prison.R;
import com.welreren.prison.dto.DLogin;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.push.ThirdPushTokenMgr;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.SharePreferenceUtil;
import com.welreren.prison.util.ToastUtil;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

public class LoginActivity extends LoginClosedActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        login_phone_edit = findViewById(R.id.login_phone_edit);
        login_password_edit = findViewById(R.id.login_password_edit);
        reg_btn = findViewById(R.id.reg_btn);
        reg_btn.setOnClickListener(this);
        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);
        forget_btn = findViewById(R.id.forget_btn);
        forget_btn.setOnClickListener(this);
    }

    /**
     * These views are looked up in onCreate after setContentView, so onClick and login() rely on
     * onCreate having run first.
     */
    private View reg_btn, login_btn, forget_btn;
    private EditText login_phone_edit, login_password_edit;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 matches the request code passed to startActivityForResult in onClick. A cancelled
        // result, or one with another code, keeps the user on this screen.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            Intent intent = new Intent(LoginActivity.this, RegActivity1.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_btn:
                Intent intent = new Intent(LoginActivity.this, XieyiActivity.class);
                intent.putExtra("fromLogin", true);
                startActivityForResult(intent, 200);
                break;
            case R.id.login_btn:
                login();
                break;
            case R.id.forget_btn:
                Intent forgetIntent = new Intent(LoginActivity.this, ForgetActivity.class);
                startActivity(forgetIntent);
                break;
        }
    }

    /**
     * Reads both fields exactly as typed, with no trimming. An empty phone is reported before an
     * empty password, and either case returns before any request is built.
     */
    private void login() {
        String phone = login_phone_edit.getText().toString();
        String password = login_password_edit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showMessage("请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showMessage("请输入密码");
            return;
        }

        DLogin dLogin = new DLogin();
        dLogin.setLogin(phone);
        dLogin.setPassword(password);
        // The reply is parsed as DResponse.class. Only onSuccess is overridden here, and the
        // success toast is shown before the UI work is posted.
        Net.post(true, JsonAction.ACTION_LOGIN, LoginActivity.this, dLogin, new JsonCallBack() {
            @Override
            public void onSuccess(Object responseObject) {
                ToastUtil.showMessage("登录成功");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DResponse dResponse = (DResponse) responseObject;
                        // Token and id are saved first because the IM login below reads them back
                        // from SharePreferenceUtil, not from dResponse.
                        SharePreferenceUtil.setAuthToken(dResponse.getAuthToken());
                        SharePreferenceUtil.setId(dResponse.getId());



                        // The IM login is asynchronous, and MainActivity is started without
                        // waiting for it. On success the push token manager is marked as logged in
                        // before it sends the vendor push token to IM.
                        V2TIMManager.getInstance().login(SharePreferenceUtil.getId(), SharePreferenceUtil.getAuthToken(), new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                ThirdPushTokenMgr.getInstance().setLogin(true);
                                ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                            }

                            @Override
                            public void onError(int i, String s) {

                            }
                        });
                        Intent intent1 = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent1);
                        // Finishing removes the login screen, so Back from MainActivity does not
                        // return here.
                        finish();
                    }
                });
            }
        }, DResponse.class, null);
    }
}
