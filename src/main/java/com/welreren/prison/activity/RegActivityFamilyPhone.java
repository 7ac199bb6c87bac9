/*
 * Verifies a family member's phone number by SMS code before moving on to RegActivity3 as a family
 * registration. Sending a code posts the number and, on success, starts a countdown on the send
 * button driven by delayed handler messages. Confirming posts the number with the entered code
 * and, once the check succeeds, passes on a family object holding the phone. Skipping passes an
 * empty family object instead, and both routes set the isFamily flag on the intent.
 */
package com.welreren.prison.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.dto.DSignup;
import com.welreren.prison.dto.family.DFamily;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;

public class RegActivityFamilyPhone extends LoginClosedActivity implements View.OnClickListener {

    private TextView reg_send_btn;
    private EditText phone_edit;
    private EditText code_edit;
    private View reg_btn;
    private View jump_btn;
    /**
     * Built fresh on each confirm; only the check request reads it.
     */
    private DSignup dSignup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_family_phone);
        reg_send_btn = findViewById(R.id.reg_send_btn);
        reg_send_btn.setOnClickListener(this);
        phone_edit = findViewById(R.id.phone_edit);
        code_edit = findViewById(R.id.code_edit);
        reg_btn = findViewById(R.id.reg_btn);
        reg_btn.setOnClickListener(this);
        jump_btn = findViewById(R.id.jump_btn);
        jump_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_send_btn:
                if(TextUtils.isEmpty(phone_edit.getText().toString())){
                    ToastUtil.showMessage("请输入手机号码");
                    return;
                }
                DSignup ds = new DSignup();
                ds.setUsername(phone_edit.getText().toString());
                // The number travels as the username of a signup object; the button changes on
                // success are posted to the UI thread with runOnUiThread.
                Net.post(true,JsonAction.ACTION_FAMILY_SMS, this, ds, new JsonCallBack() {
                    @Override
                    public void onSuccess(Object responseObject) {
                        ToastUtil.showMessage("发送成功");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Starting at 60 the button shows 60, then each message one second
                                // later shows one less, until the tick that brings the count to 0
                                // restores the label and re-enables the button: 60 ticks in all.
                                time = 60;
                                reg_send_btn.setEnabled(false);
                                reg_send_btn.setText("" +time);
                                handler.sendEmptyMessageDelayed(1, 1000);
                            }
                        });
                    }
                }, Object.class, null);
                break;
            case R.id.reg_btn:
                reg();
                break;
            case R.id.jump_btn:
                jump();
                break;
        }
    }

    /**
     * Continues without a verified number: the family object carries no phone.
     */
    private  void jump(){
        Intent intent = new Intent(this, RegActivity3.class);
        DFamily dFamily = new DFamily();
        intent.putExtra("family", dFamily);
        intent.putExtra("isFamily",true);
        startActivity(intent);
    }

    /**
     * Both fields must be non-empty before anything is sent; an empty field shows a message and
     * returns without a request.
     */
    private void reg() {
        // Final so the success callback can copy the number into the family object.
        final String phoneStr = phone_edit.getText().toString();
        String code = code_edit.getText().toString();
        if(TextUtils.isEmpty(phoneStr)){
            ToastUtil.showMessage("请输入手机号码");
            return;
        }
        if(TextUtils.isEmpty(code)){
            ToastUtil.showMessage("请输入验证码");
            return;
        }
        dSignup = new DSignup();
        dSignup.setUsername(phoneStr);
        dSignup.setCode(code);
        Net.post(true,JsonAction.ACTION_FAMILY_CHECK, this, dSignup, new JsonCallBack() {
            @Override
            public void onSuccess(Object responseObject) {
                DFamily dFamily = new DFamily();
                dFamily.setPhone(phoneStr);
                Intent intent = new Intent(RegActivityFamilyPhone.this, RegActivity3.class);
                intent.putExtra("family", dFamily);
                intent.putExtra("isFamily",true);
                startActivity(intent);
            }
        }, DResponse.class, null);
    }

    /**
     * Seconds left in the resend countdown; 0 when no countdown is running.
     */
    private int time = 0;

    /**
     * Each message here is one countdown tick; a tick queues the next one a second later while
     * time stays above 0, and otherwise resets the button.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            time--;
            if(time > 0){
                reg_send_btn.setText("" + time);
                handler.sendEmptyMessageDelayed(1,1000);
            }else{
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
}
