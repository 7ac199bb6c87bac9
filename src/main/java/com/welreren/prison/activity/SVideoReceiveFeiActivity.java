/*
 * Collects the fee for receiving a short video before the caller may continue. The DSVideo passed
 * as "data" supplies the minute count, and the fee info fetched on start gives the base and
 * per-minute rates that make up money. The pay button either creates an order and launches an
 * in-app payment through pay(), or, once an orderId exists, re-checks that order first. The
 * payment result arrives later as an ACTION_WXPAY_RESULT broadcast caught by payReceiver, which
 * re-checks the order; a paid order ends the activity with RESULT_OK through payfinish.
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
import com.welreren.prison.dto.DSVideo;
import com.welreren.prison.dto.DSVideoSendInfo;
import com.welreren.prison.dto.DWxPayForApp;
import com.welreren.prison.dto.fei.DFeiOrder;
import com.welreren.prison.util.Constants;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class SVideoReceiveFeiActivity extends BaseActivity {
    private TextView content;
    /**
     * Total fee, base plus minutes times the per-minute rate; stays 0 until the fee info arrives.
     */
    private float money=0;
    private DSVideoSendInfo dsVideoSendInfo;
    /**
     * Id of the last order created by pay(); empty means none yet. Both the button and payReceiver
     * query this order's status.
     */
    private String orderId="";
    private DSVideo dsVideo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_svideosendfei);
        content = findViewById(R.id.content);
        dsVideo= (DSVideo) getIntent().getSerializableExtra("data");
        findViewById(R.id.reg_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the fee info request succeeds there is no price, so the button does
                // nothing.
                if(dsVideoSendInfo==null){
                    return;
                }
                if(!TextUtils.isEmpty(orderId)){
                    Net.get(true, JsonAction.ACTION_CHECK_SVIDEO_WXPAY, SVideoReceiveFeiActivity.this, new JsonCallBack() {
                        @Override
                        public void onSuccess(Object obj) {
                            final DOrder order=(DOrder)obj;
                            SVideoReceiveFeiActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the order type "pay" counts as paid; any other status
                                    // runs pay() again, which creates a new order and replaces
                                    // orderId.
                                    if(order.getOrderType().equals("pay")){
                                        payfinish();
                                    }else {
                                        pay();
                                    }
                                }
                            });


                        }
                    }, DOrder.class, orderId, null);

                }else {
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
        Net.get(true, JsonAction.ACTION_GET_SVIDEOS_RECEIVE_INFO, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object data) {
                dsVideoSendInfo= (DSVideoSendInfo) data;
                // Example: base 2.0, per-minute 1.0 and a 3-minute video give money 5.0. The text
                // shown lists only the two rates and the server's comment, not this total.
                int min=dsVideo.getMin();
                money=dsVideoSendInfo.getsVideoSendBaseMoney()+min*dsVideoSendInfo.getsVideoSendTimeMoney();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String cont=
                                "功能费："+dsVideoSendInfo.getsVideoSendBaseMoney()+"元\n";
                        cont+="每分钟费用："+dsVideoSendInfo.getsVideoSendTimeMoney()+"元\n";
                        cont+=dsVideoSendInfo.getsVideoSendComment();
                        content.setText(cont);
                    }
                });

            }
        }, DSVideoSendInfo.class, null, null);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with regReceive in onCreate; a failing unregister is swallowed in unregReceive.
        unregReceive();
    }
    /**
     * Handles the broadcast carrying the payment result code in the int extra "data": 0 success,
     * -1 failure, -2 cancelled; a missing extra reads as -1 and other codes are ignored.
     */
    private BroadcastReceiver payReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Constants.ACTION_WXPAY_RESULT)){
                final int result=intent.getIntExtra("data",-1);
                switch (result){
                    case 0:
                        ToastUtil.showMessage("支付成功,正在同步订单状态");
                        // The broadcast alone does not finish the activity: the server must report
                        // the order as "pay". If it does not yet, nothing happens and the user can
                        // press the pay button to check again.
                        Net.get(true, JsonAction.ACTION_CHECK_SVIDEO_WXPAY, SVideoReceiveFeiActivity.this, new JsonCallBack() {
                            @Override
                            public void onSuccess(Object obj) {
                                final DOrder order=(DOrder)obj;
                                SVideoReceiveFeiActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(order.getOrderType().equals("pay")){
                                            payfinish();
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
                }
            }
        }
    };
    private void regReceive(){
        IntentFilter filter=new IntentFilter();
        filter.addAction(Constants.ACTION_WXPAY_RESULT);
        registerOwnReceiver(payReceiver, filter);
    }
    private void unregReceive(){
        try {
            unregisterReceiver(payReceiver);
        }catch (Exception e){
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Returns RESULT_OK to the caller; this is the only path here that sets a result, so back and
     * reject leave the default.
     */
    private void payfinish(){
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Two chained requests: a PUT creates an order for money, and its returned id is saved in
     * orderId and used to fetch the payment parameters, which are copied field by field into a
     * PayReq and sent through MyApplication.wxapi. The outcome comes back through payReceiver, not
     * through this method.
     */
    private void pay() {
        DFeiOrder order=new DFeiOrder();
        order.setPaycash(money);
        Net.put(true, JsonAction.ACTION_PUT_SVIDEO_ORDER, this, order, new JsonCallBack() {
            @Override
            public void onSuccess(Object data) {
                SVideoReceiveFeiActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DResponse response = (DResponse) data;
                        // Saved before the parameter request so a later button press or result
                        // broadcast checks this order.
                        SVideoReceiveFeiActivity.this.orderId=response.getId();
                        Net.get(true, JsonAction.ACTION_SVIDEO_WXPAY, SVideoReceiveFeiActivity.this, new JsonCallBack() {
                            @Override
                            public void onSuccess(Object entity) {
                                SVideoReceiveFeiActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DWxPayForApp dWxPayForApp = (DWxPayForApp) entity;
                                        PayReq req = new PayReq();
                                        req.appId = dWxPayForApp.getAppId();
                                        req.partnerId = dWxPayForApp.getPartnerId();
                                        req.prepayId = dWxPayForApp.getPrepayId();
                                        req.packageValue = dWxPayForApp.getPackageValue();
                                        req.nonceStr = dWxPayForApp.getNonceStr();
                                        req.timeStamp = dWxPayForApp.getTimeStamp();
                                        req.sign = dWxPayForApp.getSign();
                                        MyApplication.wxapi.sendReq(req);
                                    }
                                });
                            }
                        }, DWxPayForApp.class, response.getId(), null);

                    }
                });
            }
        }, DResponse.class, null);
    }
}
