/*
 * Resets an account password in two steps: an SMS code is first requested for the entered phone
 * number, then the code and the new password are posted together. A successful code request
 * disables the send button and starts a 60-second countdown. The countdown is driven by handler,
 * which reschedules itself once a second and decrements the shared time field. Submitting checks
 * the fields in a fixed order and stops at the first failing check with a toast. On success the
 * screen closes.
 */
package com.welreren.prison.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DResetPassword;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.dto.DSignup;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;

/**
 * One click listener serves both buttons, told apart by view id.
 */
public class ForgetActivity extends BaseActivity implements View.OnClickListener {
    private EditText reg_phone_edit;
    private EditText reg_code_edit;
    private EditText reg_passwrod_edit;
    private EditText reg_repasswrod_edit;
    private View reg_btn;
    private TextView reg_send_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        reg_btn = findViewById(R.id.reg_btn);
        reg_btn.setOnClickListener(this);
        reg_send_btn = findViewById(R.id.reg_send_btn);
        reg_send_btn.setOnClickListener(this);
        reg_phone_edit = findViewById(R.id.reg_phone_edit);

        reg_code_edit = findViewById(R.id.reg_code_edit);
        reg_passwrod_edit = findViewById(R.id.reg_passwrod_edit);
        reg_repasswrod_edit = findViewById(R.id.reg_repasswrod_edit);
    }


    /**
     * Checks, in order, phone, code, both password fields and their match; the first failing check
     * shows its toast and returns without any request.
     */
    private void forget() {
        String phone = reg_phone_edit.getText().toString();
        String code = reg_code_edit.getText().toString();
        String password = reg_passwrod_edit.getText().toString();
        String repassword = reg_repasswrod_edit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showMessage("请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showMessage("请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repassword)) {
            ToastUtil.showMessage("请输入密码");
            return;
        }
        // The comparison is exact and case-sensitive, so "Abc" and "abc" are rejected as a
        // mismatch.
        if (!password.equals(repassword)) {
            ToastUtil.showMessage("两次密码输入不一致");
            return;
        }
        // The phone number is sent as the username, together with the SMS code as the captcha.
        DResetPassword dResetPassword = new DResetPassword();
        dResetPassword.setUsername(phone);
        dResetPassword.setCaptcha(code);
        dResetPassword.setPassword(password);
        Net.post(true, JsonAction.ACTION_FORGET, this, dResetPassword, new JsonCallBack() {
            @Override
            public void onSuccess(Object o) {
                ToastUtil.showMessage("找回密码成功");
                finish();
            }
        }, DResponse.class, null);
    }

    /**
     * Seconds left before another code may be requested; the handler counts it down to zero.
     */
    private int time = 0;
    /**
     * Each message decrements time. Above zero, it shows the number and schedules the next tick in
     * one second; at zero, it restores the label and re-enables the button. Example: starting at
     * 60, the first tick shows 59 and the 60th tick re-enables the button.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            time--;
            if (time > 0) {
                reg_send_btn.setText(time + "");
                // Only one message is queued at a time, since each tick schedules the next one
                // only while time stays positive.
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                reg_send_btn.setText("获取验证码");
                reg_send_btn.setEnabled(true);
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the countdown, so a closed screen is neither kept nor updated.
        handler.removeMessages(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_btn:
                forget();
                break;
            case R.id.reg_send_btn:
                // Only the phone number is needed to request a code; the other fields are checked
                // on submit.
                if (TextUtils.isEmpty(reg_phone_edit.getText().toString())) {
                    ToastUtil.showMessage("请输入手机号码");
                    return;
                }
                DSignup dSignup = new DSignup();
                dSignup.setUsername(reg_phone_edit.getText().toString());
                // The reply is read as a plain Object and not inspected; reaching onSuccess alone
                // counts as sent.
                Net.post(true, JsonAction.ACTION_FORGET_SMS, ForgetActivity.this, dSignup, new JsonCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        ToastUtil.showMessage("发送成功");
                        // The countdown touches views and the handler, so it starts on the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // time and the label both start at 60, so the first tick one
                                // second later shows 59.
                                time = 60;
                                reg_send_btn.setEnabled(false);
                                reg_send_btn.setText("60");
                                handler.sendEmptyMessageDelayed(1, 1000);
                            }
                        });
                    }
                }, Object.class, null);
                break;
        }
    }
}
