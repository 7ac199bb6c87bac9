/*
 * Confirms and pays for a recharge card chosen on the previous screen. The extras supply the text
 * to show, the amount and the card id. Confirming puts a fee order to the server. Unless the
 * server answers with id "0", that order id is used to fetch WeChat payment parameters, which are
 * handed to the WeChat SDK. The SDK's outcome comes back as a broadcast to payReceiver; on success
 * it asks the server to confirm the order held in orderId before returning RESULT_OK. The receiver
 * lives from onCreate to onDestroy, so the result is handled only while this screen still exists.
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

public class CardFeiActivity extends BaseActivity{
    private TextView content;
    /**
     * Defaults to 0 when the caller supplied no float extra named money.
     */
    private float money;
    private String cardId;
    /**
     * Written by pay() when the order is created and read by payReceiver to check that same order,
     * so a payment result can only be checked after pay() has received its reply.
     */
    private String orderId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fei);
        String co = getIntent().getStringExtra("message");
        money = getIntent().getFloatExtra("money",0);
        cardId = getIntent().getStringExtra("cardId");
        content = findViewById(R.id.content);
        content.setText(co);
        View yes = findViewById(R.id.reg_btn);
        TextView yesText = findViewById(R.id.reg_text), titleText = findViewById(R.id.main_title_text),noText = findViewById(R.id.reject_text);
        titleText.setText("充值");
        yes.setOnClickListener(v -> {
            pay();
        });
        findViewById(R.id.reject_btn).setOnClickListener(v -> finish());
        yesText.setText("确认充值");
        noText.setText("取消充值");
        // Registered before any payment can start, so the SDK's result broadcast is not missed
        // while this screen is alive.
        regReceive();
    }

    /**
     * The only path that reports RESULT_OK; the cancel button and the free-order branch finish
     * without it.
     */
    private void ok() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregReceive();
    }

    private void regReceive() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_WXPAY_RESULT);
        registerOwnReceiver(payReceiver, filter);
    }

    private void unregReceive() {
        try {
            // Any exception, such as the one Android throws for a receiver that is not registered,
            // is ignored so that destruction continues.
            unregisterReceiver(payReceiver);
        } catch (final Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            if (i.getAction().equals(Constants.ACTION_WXPAY_RESULT)) {
                // The SDK code arrives in the extra data. A missing extra defaults to -1 and is
                // shown as a failure, and codes other than 0, -1 and -2 are ignored.
                int data = i.getIntExtra("data", -1);
                switch (data) {
                    case 0:
                        ToastUtil.showMessage("支付成功,正在同步订单状态");
                        // The client-side success code alone does not close the screen. The server
                        // is asked about orderId, and the screen finishes only when it reports the
                        // order type as pay; any other type leaves the screen open with no
                        // message.
                        Net.get(true, JsonAction.ACTION_CHECK_FEI_WXPAY, CardFeiActivity.this, new JsonCallBack() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (((DOrder) o).getOrderType().equals("pay")) {
                                                    ok();
                                                }
                                            }
                                        });
                                    }

                                }, DOrder.class, orderId,
                                null);
                        break;
                    case -1:
                        ToastUtil.showMessage("支付失败");
                        break;
                    case -2:
                        ToastUtil.showMessage("取消支付");
                        break;
                }
            }
        }
    };

    private void pay() {
        // Builds the order from the extras: paycash is the float amount and cardId is the card
        // picked from the list.
        DFeiOrder data = new DFeiOrder();
        data.setPaycash(money);
        data.setCardId(cardId);
        Net.put(true, JsonAction.ACTION_PUT_FEI_ORDER, this, data,
                new JsonCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DResponse res = (DResponse) o;
                                // Kept so that payReceiver can check this order after WeChat
                                // reports back.
                                orderId = res.getId();
                                // Id "0" means the server completed the purchase with no payment
                                // step. The screen then closes without RESULT_OK and no WeChat
                                // call is made.
                                if ("0".equals(orderId)) {
                                    ToastUtil.showMessage("购买成功");
                                    finish();
                                } else {
                                    // Any other id is a pending order, and its WeChat prepay
                                    // parameters are fetched with that id.
                                    Net.get(true, JsonAction.ACTION_FEI_WXPAY,
                                            CardFeiActivity.this,
                                            new JsonCallBack() {
                                                @Override
                                                public void onSuccess(Object o) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            DWxPayForApp pfa = (DWxPayForApp) o;

                                                            // Each PayReq field is copied unchanged from the
                                                            // server reply. sendReq then passes control to
                                                            // WeChat, whose result returns later through the
                                                            // ACTION_WXPAY_RESULT broadcast.
                                                            PayReq req = new PayReq();
                                                            req.appId = pfa.getAppId();
                                                            req.partnerId = pfa.getPartnerId();
                                                            req.prepayId = pfa.getPrepayId();
                                                            req.packageValue = pfa.getPackageValue();
                                                            req.nonceStr = pfa.getNonceStr();
                                                            req.timeStamp = pfa.getTimeStamp();
                                                            req.sign = pfa.getSign();
                                                            MyApplication.wxapi.sendReq(req);
                                                        }
                                                    });
                                                }
                                            },
                                            DWxPayForApp.class,
                                            res.getId(), null);
                                }
                            }
                        });
                    }
                },
                DResponse.class, null);
    }
}
