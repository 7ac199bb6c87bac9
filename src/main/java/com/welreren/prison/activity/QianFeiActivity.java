/*
 * Shows a fee-payment screen whose message and amount arrive as intent extras. With a positive
 * amount, the confirm button runs a WeChat payment; otherwise it just returns RESULT_OK. pay()
 * creates a fee order on the server and stores its id in orderId. It then fetches signed prepay
 * parameters and hands a PayReq to the shared WeChat API. The payment result returns as a
 * broadcast, which payReceiver answers by re-checking the order and calling ok() once the server
 * reports it paid. Because orderId persists, a later press of confirm checks the existing order
 * before creating another.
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
import com.welreren.prison.dto.DWxPayForApp;
import com.welreren.prison.dto.fei.DFeiOrder;
import com.welreren.prison.util.Constants;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class QianFeiActivity extends BaseActivity {
    /**
     * Read from the "money" extra with a default of 0. A zero or negative amount means there is
     * nothing to pay, so confirm only closes with RESULT_OK.
     */
    private float money;
    private TextView content;
    /**
     * Stays empty until pay() receives an id from the server. Whether it is empty decides if
     * confirm re-checks an existing order or creates a new one.
     */
    private String orderId="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fei);
        TextView main_title= findViewById(R.id.main_title_text);
        main_title.setText("缴费");
        String message=getIntent().getStringExtra("message");
        money=getIntent().getFloatExtra("money",0f);
        content= findViewById(R.id.content);
        View reg_btn=findViewById(R.id.reg_btn);
        TextView reg_text= findViewById(R.id.reg_text);
        reg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(money>0) {
                    // A repeated press after a payment attempt first asks the server whether that
                    // order is already settled, so a finished payment is not started again. An
                    // unsettled order falls through to pay(), which creates a fresh order and
                    // overwrites orderId.
                    if(!TextUtils.isEmpty(orderId)) {
                        Net.get(true, JsonAction.ACTION_CHECK_FEI_WXPAY, QianFeiActivity.this, new JsonCallBack() {
                            @Override
                            public void onSuccess(final Object responseObject) {
                                // ok() and pay() change the activity, so the decision is posted to
                                // the UI thread rather than made inside the network callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The server marks a settled order with orderType "pay";
                                        // any other value counts as unpaid.
                                        if(((DOrder)responseObject).getOrderType().equals("pay"))
                                        {
                                            ok();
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
                }else{
                    ok();
                }
            }
        });
        View reject_btn=findViewById(R.id.reject_btn);
        reject_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With a positive amount the reject button is hidden, leaving pay or the system back
        // action as the only ways out.
        if(money>0){
            reject_btn.setVisibility(View.GONE);
            reg_text.setText("缴费");
            content.setText(message);
        }else{
            content.setText(message);
        }

        // Paired with unregReceive() in onDestroy, so payment results are heard for the whole life
        // of the screen.
        regReceive();
    }
    private void ok(){
        setResult(RESULT_OK);
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregReceive();
    }
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constants.ACTION_WXPAY_RESULT)) {
                // A missing extra reads as -1 and is handled like a failure. Codes other than 0,
                // -1 and -2 are ignored.
                int code = intent.getIntExtra("data", -1);
                switch (code) {
                    case 0:
                        ToastUtil.showMessage("支付成功,正在同步订单状态");
                        // Success reported on the client is not taken as final: the order is
                        // queried again. The screen closes only when the server reports "pay", and
                        // otherwise stays open for another try.
                        Net.get(true, JsonAction.ACTION_CHECK_FEI_WXPAY, QianFeiActivity.this, new JsonCallBack() {
                            @Override
                            public void onSuccess(final Object responseObject) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(((DOrder)responseObject).getOrderType().equals("pay"))
                                        {
                                            ok();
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
    private void regReceive() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_WXPAY_RESULT);
        registerOwnReceiver(payReceiver, intentFilter);
    }

    private void unregReceive(){
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Swallowing it keeps onDestroy from failing.
        try {
            unregisterReceiver(payReceiver);
        }catch (Exception e)
        {}
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    private void pay() {
        // Only the amount is sent; the server answers with the new order's id in a DResponse.
        final DFeiOrder feiOrder=new DFeiOrder();
        feiOrder.setPaycash(money);
        Net.put(true, JsonAction.ACTION_PUT_FEI_ORDER, QianFeiActivity.this, feiOrder, new JsonCallBack() {
            @Override
            public void onSuccess(final Object responseObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DResponse dResponse = (DResponse) responseObject;
                        orderId=dResponse.getId();
                        // An id of "0" means the server completed the purchase without WeChat. The
                        // screen then shows a toast and finishes without setting RESULT_OK.
                        if("0".equals(orderId))
                        {
                            ToastUtil.showMessage("购买成功");
                            finish();
                            return;
                        }
                        // Fetches the signed WeChat parameters for the order just created, keyed
                        // by its id.
                        Net.get(true, JsonAction.ACTION_FEI_WXPAY, QianFeiActivity.this, new JsonCallBack() {
                            @Override
                            public void onSuccess(final Object responseObject) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                DWxPayForApp dWxPayForApp = (DWxPayForApp) responseObject;
                                // Each field is copied unchanged from the server response. sendReq
                                // only launches the WeChat client; the outcome arrives later
                                // through payReceiver.
                                PayReq request = new PayReq();
                                request.appId = dWxPayForApp.getAppId();
                                request.partnerId = dWxPayForApp.getPartnerId();
                                request.prepayId = dWxPayForApp.getPrepayId();
                                request.packageValue = dWxPayForApp.getPackageValue();
                                request.nonceStr = dWxPayForApp.getNonceStr();
                                request.timeStamp = dWxPayForApp.getTimeStamp();
                                request.sign = dWxPayForApp.getSign();
                                MyApplication.wxapi.sendReq(request);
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
