/*
 * Runs the first registration step: it collects a phone number, SMS code and a password typed
 * twice, validates them locally, then checks them on the server. On success it passes the DSignup
 * to RegActivity2. The send-code button posts the phone number and, once that succeeds, starts a
 * 60-second countdown on the button. handler drives the countdown by decrementing time once a
 * second and re-enabling the button at zero. onDestroy removes any pending tick.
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
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;

public class RegActivity1 extends LoginClosedActivity implements View.OnClickListener {

	private View reg_btn;
	private EditText phone_edit;
	private EditText code_edit;
	private EditText password_edit;
	private EditText repassword_edit;
	private TextView reg_send_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg1);
		reg_send_btn= findViewById(R.id.reg_send_btn);
		reg_send_btn.setOnClickListener(this);
		phone_edit= findViewById(R.id.phone_edit);
		code_edit= findViewById(R.id.code_edit);
		password_edit= findViewById(R.id.password_edit);
		repassword_edit= findViewById(R.id.repassword_edit);
		reg_btn = findViewById(R.id.reg_btn);
		reg_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.reg_btn:
				reg();
				break;
			case R.id.reg_send_btn:
				// Only emptiness is checked here; the format of the number is left to the server.
				String phone=phone_edit.getText().toString();
				if(TextUtils.isEmpty(phone))
				{
					ToastUtil.showMessage("请输入手机号码");
					return;
				}
				DSignup dSignup=new DSignup();
				dSignup.setUsername(phone);
				Net.post(true,JsonAction.ACTION_REG_SMS,this,dSignup,new JsonCallBack(){
					@Override
					public void onSuccess(Object responseObject) {
						ToastUtil.showMessage("发送成功");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The button is disabled and shows 60 at once. The first tick, one
								// second later, shows 59.
								time=60;
								reg_send_btn.setEnabled(false);
								reg_send_btn.setText("60");
								handler.sendEmptyMessageDelayed(1,1000);
							}
						});
					}
				},Object.class,null);
				break;
		}
	}
	/**
	 * Held in a field so the asynchronous callback sends exactly the object that was validated.
	 */
	private DSignup dSignup;
	private void reg() {
		String phone=phone_edit.getText().toString();
		String code=code_edit.getText().toString();
		String password=password_edit.getText().toString();
		String repassword=repassword_edit.getText().toString();
		if(TextUtils.isEmpty(phone))
		{
			ToastUtil.showMessage("请输入手机号码");
			return;
		}
		if(TextUtils.isEmpty(code))
		{
			ToastUtil.showMessage("请输入验证码");
			return;
		}
		// Either field being empty triggers the same message, and this check runs before the
		// equality test.
		if(TextUtils.isEmpty(password)||TextUtils.isEmpty(repassword))
		{
			ToastUtil.showMessage("请输入密码");
			return;
		}
		if(!password.equals(repassword))
		{
			ToastUtil.showMessage("两次密码输入不一致");
			return;
		}
		dSignup=new DSignup();
		dSignup.setUsername(phone);
		dSignup.setCode(code);
		dSignup.setNickname("");
		dSignup.setPassword(password);
		// The server validates the phone number and code before the next screen opens. DSignup
		// travels as the "signup" extra, so it must be Serializable or Parcelable.
		Net.post(true, JsonAction.ACTION_REG_CHECK, RegActivity1.this, dSignup, new JsonCallBack() {
            @Override
            public void onSuccess(Object responseObject) {
				Intent intent=new Intent(RegActivity1.this,RegActivity2.class);
				intent.putExtra("signup",dSignup);
				startActivity(intent);
            }
        }, DResponse.class, null);
	}
	/**
	 * Seconds left in the countdown; it is read and written only in the click callback and the
	 * handler.
	 */
	private int time=0;
	private Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Decrementing first means the tick that brings time from 1 to 0 restores the label.
			// Counting from 60, that gives 59 visible ticks followed by a reset, about 60 seconds
			// in all.
			time--;
			if(time>0)
			{
				reg_send_btn.setText(""+time);
				handler.sendEmptyMessageDelayed(1,1000);
			}else{
				reg_send_btn.setText("获取验证码");
				reg_send_btn.setEnabled(true);
			}
			// Returning false lets Handler also call its own handleMessage, which does nothing by
			// default.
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
