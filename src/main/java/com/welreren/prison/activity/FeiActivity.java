/*
 * Shows a message from the starting intent and, when a positive amount is owed, lets the user pay
 * it through a WeChat pay request; with nothing owed, the button just confirms with RESULT_OK.
 * pay() creates a fee order on the server and stores its id in orderId. It then fetches the signed
 * payment parameters for that id and hands a PayReq to MyApplication.wxapi. The outcome comes back
 * as an ACTION_WXPAY_RESULT broadcast to payReceiver, which is registered in onCreate and removed
 * in onDestroy. On success, payReceiver asks the server for the order's state using orderId, so it
 * depends on pay() having stored the id first.
 */
package com.welreren.prison.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welreren.prison.MyApplication;
import com.welreren.prison.R;
import com.welreren.prison.dto.DOrder;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.dto.DWxPayForApp;
import com.welreren.prison.dto.fei.DFeiOrder;
import com.welreren.prison.util.Constants;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class FeiActivity extends BaseActivity {
    /**
     * Filled by pay() from the created order and read by payReceiver to confirm the payment; stays
     * empty until an order has been created.
     */
    private String orderId = "";
    private TextView content;
    /**
     * Amount owed, from the "money" extra; any value above zero switches the screen into pay mode.
     */
    private float money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fei);
        String message = getIntent().getStringExtra("message");
        // A missing extra reads as 0, which puts the screen in plain confirm mode.
        money = getIntent().getFloatExtra("money", 0);
        content = findViewById(R.id.content);
        View reg_btn = findViewById(R.id.reg_btn);
        TextView reg_text = findViewById(R.id.reg_text);
        reg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button either starts payment or, with nothing owed, returns RESULT_OK
                // to the caller.
                if (money > 0) {
                    pay();
                } else ok();
            }
        });

        View reject = findViewById(R.id.reject_btn);
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Pay mode hides the reject button, relabels the main button and adds the arrears notice
        // after the passed message.
        if (money > 0) {
            reject.setVisibility(View.GONE);
            reg_text.setText("缴费");
            content.setText(message + "\n账户欠费，请缴纳欠费后再使用。");
        } else {
            content.setText(message);
        }
        // Registered here so a payment result broadcast can reach this screen for as long as it is
        // open; onDestroy undoes it.
        regReceive();

    }

    private void ok() {
        // The result is set before finish() so that a caller using startActivityForResult sees the
        // confirmation.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregReceive();
    }

    private void regReceive() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_WXPAY_RESULT);
        registerOwnReceiver(payReceiver, intentFilter);
    }

    private void unregReceive() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
            // registered; the empty catch keeps onDestroy from failing in that case.
            unregisterReceiver(payReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Maps the payment result code to feedback: -2 cancelled, -1 failed, 0 succeeded; any other
     * code is ignored.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.ACTION_WXPAY_RESULT)) {
                // A broadcast without a "data" extra defaults to -1 and is reported as a failure.
                int data = intent.getIntExtra("data", -1);
                switch (data) {
                    case -2:
                        ToastUtil.showMessage("取消支付");
                        break;
                    case -1:
                        ToastUtil.showMessage("支付失败");
                        break;
                    case 0:
                        ToastUtil.showMessage("支付成功,正在同步订单状态");
                        // A client-side success code alone does not close the screen; the server
                        // is asked for the state of the order stored in orderId first.
                        Net.get(true, JsonAction.ACTION_CHECK_FEI_WXPAY, FeiActivity.this, new JsonCallBack() {
                            @Override
                            public void onSuccess(Object responseObject) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The screen finishes with RESULT_OK only when the server
                                        // reports order type "pay"; any other type leaves it open.
                                        if (((DOrder) responseObject).getOrderType().equals("pay")) {
                                            ok();
                                        }
                                    }
                                });
                            }
                        }, DOrder.class, orderId, null);
                        break;
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Three chained calls: create the order, fetch the payment parameters for its id, then send
     * the pay request; each response is handled on the UI thread.
     */
    private void pay() {
        DFeiOrder dFeiOrder = new DFeiOrder();
        // The order carries only the amount, taken from the "money" extra.
        dFeiOrder.setPaycash(money);
        Net.put(true, JsonAction.ACTION_PUT_FEI_ORDER, FeiActivity.this, dFeiOrder, new JsonCallBack() {
            @Override
            public void onSuccess(Object responseObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DResponse dResponse = (DResponse) responseObject;
                        // Stored so that payReceiver can later check this order's state.
                        orderId = dResponse.getId();
                        // An id of "0" means the order needed no external payment, so the debt is
                        // settled.
                        if ("0".equals(orderId)) {
                            ToastUtil.showMessage("购买成功");
                            ok();
                            return;
                        }
                        // Requests the payment parameters for the new order, passing its id as the
                        // request argument.
                        Net.get(true, JsonAction.ACTION_FEI_WXPAY, FeiActivity.this, new JsonCallBack() {
                            @Override
                            public void onSuccess(Object o) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DWxPayForApp order = (DWxPayForApp) o;
                                        // Each field is copied unchanged from the server's reply
                                        // into the request; the result arrives later through
                                        // payReceiver, not here.
                                        PayReq payRequest = new PayReq();
                                        payRequest.appId = order.getAppId();
                                        payRequest.partnerId = order.getPartnerId();
                                        payRequest.prepayId = order.getPrepayId();
                                        payRequest.packageValue = order.getPackageValue();
                                        payRequest.nonceStr = order.getNonceStr();
                                        payRequest.timeStamp = order.getTimeStamp();
                                        payRequest.sign = order.getSign();
                                        MyApplication.wxapi.sendReq(payRequest);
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
