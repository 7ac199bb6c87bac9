/*
 * Changes the account's phone number using an SMS code. One button asks the server to send a code
 * to the entered number and then starts a 60-second countdown on that button. The other button
 * posts the number and code together and closes the screen on success. The countdown lives in the
 * handler and the time field, which the send callback sets and onDestroy stops.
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
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.dto.DSignup;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;

public class EditPhoneActivity extends BaseActivity implements View.OnClickListener {

    private View reg_btn;
    private TextView reg_send_btn;
    private EditText phone_edit,code_edit;
    /**
     * Seconds left before another code may be requested; it is 0 while no countdown runs.
     */
    private int time=0;

    /**
     * Each message decrements time and, while time stays positive, shows it and re-posts itself
     * one second later. The message that brings time to 0 restores the label and re-enables the
     * button. Starting from 60, the label reads 59 after one second, and the button is enabled
     * again after the sixtieth message, about 60 seconds later.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            time--;
            if (time>0){
                reg_send_btn.setText(""+time);
                handler.sendEmptyMessageDelayed(1,1000);
            }else {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_phone);

        reg_send_btn=findViewById(R.id.reg_send_btn);
        reg_send_btn.setOnClickListener(this);
        phone_edit=findViewById(R.id.phone_edit);
        code_edit=findViewById(R.id.code_edit);

        reg_btn=findViewById(R.id.reg_btn);
        reg_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reg_send_btn:
                // Only an empty number is rejected here; no format check is made before the
                // request.
                if (TextUtils.isEmpty(phone_edit.getText().toString())){
                    ToastUtil.showMessage("请输入手机号码");
                }else {
                    DSignup dSignup=new DSignup();
                    dSignup.setUsername(phone_edit.getText().toString());
                    Net.post(true, JsonAction.ACTION_REG_SMS,this, dSignup, new JsonCallBack() {
                        @Override
                        public void onSuccess(Object responseObject) {
                            ToastUtil.showMessage("发送成功");
                            // The view and handler changes are wrapped in runOnUiThread so they
                            // happen on the main thread, whichever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    time=60;
                                    reg_send_btn.setEnabled(false);
                                    reg_send_btn.setText("60");
                                    handler.sendEmptyMessageDelayed(1,1000);
                                }
                            });
                        }
                    },Object.class,null);
                }
                break;
            case R.id.reg_btn:
                reg();
                break;
        }
    }
    private DSignup dSignup;
    /**
     * Both fields must be non-empty. The phone number goes into DSignup's username, as in the code
     * request, together with the typed code.
     */
    private void reg(){
        String phone=phone_edit.getText().toString();
        String code=code_edit.getText().toString();
        if (TextUtils.isEmpty(phone)){
            ToastUtil.showMessage("请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(code)){
            ToastUtil.showMessage("请输入验证码");
            return;
        }
        dSignup=new DSignup();
        dSignup.setUsername(phone);
        dSignup.setCode(code);
        Net.post(true, JsonAction.ACTION_MODIFY_PHONE, this, dSignup, new JsonCallBack() {
            @Override
            public void onSuccess(Object responseObject) {
                ToastUtil.showMessage("修改成功");
                EditPhoneActivity.this.finish();
            }
        },DResponse.class,null);
    }
}
