/*
 * Shows a closing message, parsed from a prefixed string extra, and when it contains an amount,
 * lets the user pay it through a WeChat pay request before leaving. The "message" extra starts
 * with "false" for nothing owed, or "true" followed by an amount and "&" and the text. pay()
 * creates a fee order, stores its id in orderId, fetches payment parameters for that id and sends
 * a PayReq through MyApplication.wxapi. payReceiver, registered in onCreate and removed in
 * onDestroy, receives the payment result; on success it checks the order stored in orderId with
 * the server and closes the screen when the order type is "pay".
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

public class FinishFeiActivity extends BaseActivity {
    /**
     * Id of the fee order created by pay(), read by payReceiver when it checks the order; stays
     * empty until an order exists.
     */
    private String orderId = "";
    private TextView content;
    /**
     * Amount parsed from the message; zero means the button only confirms and leaves.
     */
    private float money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fei);
        String message = getIntent().getStringExtra("message");
        String message2;
        // Example: "falseThanks" skips the five-letter prefix, giving money 0 and the text
        // "Thanks".
        if (message.startsWith("false")) {
            money = 0;
            message2 = message.substring(5);
        } else if (message.startsWith("true")) {
            // Example: "true12.5&Please pay" drops the four-letter prefix, splits on "&" and gives
            // money 12.5 and the text "Please pay".
            String[] array = message.substring(4).split("&");
            money = Float.parseFloat(array[0]);
            message2 = array[1];
        } else {
            // A message with neither prefix closes the screen at once; the return skips all view
            // setup.
            finish();
            return;
        }
        content = findViewById(R.id.content);
        content.setText(message2);
        View reg_btn = findViewById(R.id.reg_btn);
        TextView reg_text = findViewById(R.id.reg_text);
        reg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (money > 0) {
                    pay();
                } else ok();
            }
        });

        View reject = findViewById(R.id.reject_btn);
        // The reject button is always hidden here, so the main button is the only on-screen
        // action.
        reject.setVisibility(View.GONE);
        if (money > 0) {
            // The label says whether confirming also starts a payment or simply leaves.
            reg_text.setText("确认并缴费");
        } else {
            reg_text.setText("确认并离开");
        }
        // Registered so the payment result broadcast reaches this screen while it is open;
        // unregReceive removes it in onDestroy.
        regReceive();
    }

    /**
     * Finishes without setting a result code, so the caller sees the default result.
     */
    private void ok() {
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
            // registered; the empty catch keeps onDestroy from failing then.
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
                // A broadcast without a "data" extra defaults to -1 and counts as a failure.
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
                        // On a success code, the server is asked for the state of the order in
                        // orderId before the screen closes.
                        Net.get(true, JsonAction.ACTION_CHECK_FEI_WXPAY, FinishFeiActivity.this, new JsonCallBack() {
                            @Override
                            public void onSuccess(Object responseObject) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only order type "pay" closes the screen; any other type
                                        // leaves it open.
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
     * Creates the fee order, then fetches payment parameters for its id, then sends the pay
     * request; each step runs from the previous response on the UI thread.
     */
    private void pay() {
        DFeiOrder dFeiOrder = new DFeiOrder();
        dFeiOrder.setPaycash(money);
        Net.put(true, JsonAction.ACTION_PUT_FEI_ORDER, FinishFeiActivity.this, dFeiOrder, new JsonCallBack() {
            @Override
            public void onSuccess(Object responseObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DResponse dResponse = (DResponse) responseObject;
                        orderId = dResponse.getId();
                        // An id of "0" ends the flow here with a success toast and no payment
                        // request.
                        if ("0".equals(orderId)) {
                            ToastUtil.showMessage("购买成功");
                            finish();
                            return;
                        }
                        // Fetches the payment parameters for the new order, passing its id as the
                        // request argument.
                        Net.get(true, JsonAction.ACTION_FEI_WXPAY, FinishFeiActivity.this, new JsonCallBack() {
                            @Override
                            public void onSuccess(Object o) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DWxPayForApp order = (DWxPayForApp) o;
                                        // Fields are copied unchanged from the server's reply; the
                                        // outcome arrives later through payReceiver.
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
