/*
 * Runs real-name verification for the DUser passed in the intent and finishes at once if none is
 * given. Each time the screen resumes, it fetches DShimingInfo and shows how many free attempts
 * remain. Agreeing submits the user directly while free attempts remain; otherwise it opens
 * ShimingFeiActivity with request 1, and a RESULT_OK from that screen triggers the submission. A
 * successful submission finishes with RESULT_OK; a failure with a server message finishes with 500
 * after a dialog.
 */
package com.welreren.prison.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.dto.DShimingInfo;
import com.welreren.prison.dto.user.DUser;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;

public class ShimingUserActivity extends BaseActivity {

	private DUser dUser;

	private TextView content;
	private DShimingInfo shimingInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dUser = (DUser) getIntent().getSerializableExtra("data");
		// Finishes before setContentView, and the return keeps the view setup from running without
		// a user.
		if (dUser == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_shiming);

		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		content = findViewById(R.id.content);

		findViewById(R.id.reject_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.agree_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				agree();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched in onResume rather than onCreate, so the free-attempt count is refreshed after
		// returning from the fee screen.
		updateData();
	}

	private void updateData() {
		Net.get(false, JsonAction.ACTION_SHIMING_INFO, ShimingUserActivity.this, new JsonCallBack() {

			@Override
			public void onSuccess(Object responseObject) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						shimingInfo = (DShimingInfo)responseObject;
						
						content.setText("重要提示:\n您剩余免费实名认证的次数为:"+shimingInfo.getShimingCi()+"次,未避免产生费用,请您确认以下事项:\n1、提交了正确的身份证认证信息.\n2、提交了身份证本人清晰的免冠照片\n如果信息有误,请点击修改信息按钮,实名认证失败也会消耗您免费实名认证的额度.");
					}
				});

			}
		}, DShimingInfo.class, null, null);
	}

	private void shiming() {
		// 实名认证
		Net.post(true, JsonAction.ACTION_USER_SHIMING, ShimingUserActivity.this, dUser, new JsonCallBack() {

			@Override
			public void onSuccess(Object responseObject) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ShimingUserActivity.this);
						builder.setTitle("提示");
						builder.setMessage("实名认证成功");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										setResult(RESULT_OK);
										finish();
									}
								});
						builder.show();
					}
				});

			}

			@Override
			public void onFail(int status, final String message) {

				// 403 ends with no message and 401 only with a toast; in both cases the screen
				// stays open.
				if(status == 403){
					return;
				}
				if(status == 401){
					ToastUtil.showMessage("请重新登录!");
					return;
				}
				
				if (TextUtils.isEmpty(message)) {
					ToastUtil.showMessage(R.string.network_error);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ShimingUserActivity.this);
							builder.setTitle("提示");
							builder.setMessage(message);
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 500 is a custom result code that lets the caller
											// tell a failure with a server message apart from
											// success or cancel.
											setResult(500);
											finish();
										}
									});
							builder.show();
						}
					});
				}

			}

		}, DResponse.class, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the fee screen, which sets -1 (RESULT_OK) only after the server confirms
		// payment, so verification is submitted only after a paid order.
		if (requestCode == 1 && resultCode==RESULT_OK) {
			shiming();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void agree() {

		// A tap before updateData has returned does nothing.
		if (shimingInfo == null) {
			return;
		}

		// For example, a count of 2 submits right away, while 0 opens the fee screen first.
		if (shimingInfo.getShimingCi()>0) {
			shiming();
		} else {
			Intent intent = new Intent(ShimingUserActivity.this,
					ShimingFeiActivity.class);
			intent.putExtra("data", shimingInfo);
			startActivityForResult(intent, 1);
		}
	}
}
