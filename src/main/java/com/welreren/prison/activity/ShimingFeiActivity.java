/*
 * Shows the fee for a paid real-name verification and takes the user through a WeChat Open SDK
 * payment for it, finishing with result -1 (RESULT_OK) once the server reports the order as paid.
 * pay() creates a fee order, stores its id in orderId, fetches the payment parameters for that id
 * and hands a PayReq to MyApplication.wxapi. The SDK's outcome arrives later as a broadcast caught
 * by payReceiver, which on success asks the server for the order status using the same orderId.
 * The receiver is registered in onCreate and unregistered in onDestroy, so results are only
 * handled while this screen exists.
 */
package com.welreren.prison.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welreren.prison.MyApplication;
import com.welreren.prison.R;
import com.welreren.prison.dto.DOrder;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.dto.DShimingInfo;
import com.welreren.prison.dto.DWxPayForApp;
import com.welreren.prison.dto.fei.DFeiOrder;
import com.welreren.prison.util.Constants;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class ShimingFeiActivity extends BaseActivity {

	private DShimingInfo info;
	private TextView content;

	/**
	 * Empty until pay() gets an order id back; a non-empty value tells the confirm button to check
	 * that order's status before paying again.
	 */
	private String orderId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shimingfei);
		
		// The caller must pass a DShimingInfo under "data"; the fee text below reads it straight
		// away.
		info = (DShimingInfo) getIntent().getSerializableExtra("data");
		
		content = findViewById(R.id.content);
		content.setText("本次实名认证为收费服务,费用为"+info.getShimingFei()+"元.\n收费单位:第三方运营公司（监狱不收取任何费用）.");
		
		findViewById(R.id.reg_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When an order already exists, its server status is checked first. Status "pay"
				// ends the screen as paid; any other status calls pay() again, which creates a new
				// order.
				if(!TextUtils.isEmpty(orderId)){
					Net.get(true, JsonAction.ACTION_CHECK_SHIMING_WXPAY, ShimingFeiActivity.this, new JsonCallBack() {

						@Override
						public void onSuccess(final Object responseObject) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									DOrder dOrder = (DOrder)responseObject;
									if(dOrder.getOrderType().equals("pay")){
										setResult(-1);
										finish();
									}else{
										pay();
									}
								}
							});

						}
					}, DOrder.class, orderId, null);
				}else{
					pay();
				}
			}
		});
		
		findViewById(R.id.reject_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		regReceive();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregReceive();
	}
	
	private BroadcastReceiver payReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A broadcast without a "data" extra falls back to -1 and is reported as a failed
			// payment.
			if (intent.getAction().equals(Constants.ACTION_WXPAY_RESULT)) {
				int errCode = intent.getIntExtra("data", -1);
                switch (errCode) {
                    case 0:
                        ToastUtil.showMessage("支付成功,正在同步订单状态");
                        // The SDK's success code only triggers a server status check. The screen
                        // closes only if the server already reports "pay"; otherwise it stays
                        // open, and pressing the button again repeats the check.
                        Net.get(true, JsonAction.ACTION_CHECK_SHIMING_WXPAY, ShimingFeiActivity.this, new JsonCallBack() {

                            @Override
                            public void onSuccess(final Object responseObject) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        DOrder dOrder = (DOrder)responseObject;
                                        if(dOrder.getOrderType().equals("pay")){
                                        	ShimingFeiActivity.this.setResult(-1);
                                            finish();
                                        }
                                    }
                                });

                            }
                        }, DOrder.class, orderId, null);
                        break;
                    case -1:
                        ToastUtil.showMessage("支付失败");
                        break;
                    case -2:
                        ToastUtil.showMessage("取消支付");
                        break;
                    default:
                        break;
                }
			}
		}
	};
	private void regReceive(){
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Constants.ACTION_WXPAY_RESULT);
		registerOwnReceiver(payReceiver, iFilter);
	}
	private void unregReceive(){
		// unregisterReceiver throws if the receiver is not registered; the empty catch swallows
		// that.
		try {
			unregisterReceiver(payReceiver);
		} catch (Exception e) {}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Two chained requests: a PUT creating a DFeiOrder whose paycash is the fee, then a GET for
	 * that order's payment parameters. Each result is handled on the UI thread.
	 */
	private void pay() {

		DFeiOrder dFeiOrder = new DFeiOrder();
		dFeiOrder.setPaycash(info.getShimingFei());
		
		Net.put(true, JsonAction.ACTION_PUT_SHIMING_ORDER, this, dFeiOrder, new JsonCallBack() {

			@Override
			public void onSuccess(Object responseObject) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						DResponse dResponse = (DResponse)responseObject;
						// Stored before the payment starts so that both payReceiver and a later
						// button press check this order.
						orderId = dResponse.getId();
						Net.get(true, JsonAction.ACTION_SHIMING_WXPAY, ShimingFeiActivity.this, new JsonCallBack() {

							@Override
							public void onSuccess(Object responseObject) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										DWxPayForApp dWxPayForApp = (DWxPayForApp)responseObject;

										PayReq req = new PayReq();
										req.appId = dWxPayForApp.getAppId();
										req.partnerId = dWxPayForApp.getPartnerId();
										req.prepayId = dWxPayForApp.getPrepayId();
										req.packageValue = dWxPayForApp.getPackageValue();
										req.nonceStr = dWxPayForApp.getNonceStr();
										req.timeStamp = dWxPayForApp.getTimeStamp();
										req.sign = dWxPayForApp.getSign();

										// Returns as soon as the request is sent; the payment
										// result comes back through payReceiver.
										MyApplication.wxapi.sendReq(req);
									}
								});
							}
						}, DWxPayForApp.class, dResponse.getId(), null);
					}
				});
			}

		}, DResponse.class, null);
	}
}
