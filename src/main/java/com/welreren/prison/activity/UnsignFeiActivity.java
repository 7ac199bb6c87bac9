/*
 * Lets the user pay an outstanding fee for the account in the "uid" extra, charging the "money"
 * extra through WeChat Pay. When nothing is owed the confirm button finishes at once. Otherwise
 * pay() creates a fee order, fetches payment parameters for it and hands them to the WeChat API.
 * The result comes back as a broadcast caught by payReceiver, which asks the server about the
 * order before returning RESULT_OK. pay() sets orderId, and both the button and the receiver query
 * that order; the receiver lives from onCreate to onDestroy.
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

public class UnsignFeiActivity extends BaseActivity {
    private TextView content;
    /**
     * Amount owed, read from the "money" extra; it defaults to 0, so a missing extra counts as
     * nothing to pay.
     */
    private float money;
    private String uid;
    /**
     * Empty until pay() stores the server's order id; a non-empty value makes the next button
     * press check that order before starting another payment.
     */
    private String orderId="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fei);
        ((TextView)findViewById(R.id.main_title_text)).setText("缴纳欠费");
        String msg=getIntent().getStringExtra("message");
        money=getIntent().getFloatExtra("money",0);
        uid=getIntent().getStringExtra("uid");
        content=findViewById(R.id.content);

        View btn1=findViewById(R.id.reg_btn);
        TextView text1=findViewById(R.id.reg_text);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing owed the button only confirms; a positive amount is needed to start
                // the payment flow.
                if(money>0){
                    // On a later press the last order is checked first: order type "pay" means it
                    // was settled and the screen closes with RESULT_OK, while any other type
                    // starts a fresh order through pay().
                    if(!TextUtils.isEmpty(orderId)){
                        Net.get(true, JsonAction.ACTION_CHECK_UNSIGNFEI_WXPAY, UnsignFeiActivity.this, new JsonCallBack() {
                            @Override
                            public void onSuccess(Object responseObject) {
                                // runOnUiThread makes the result handling below run on the main
                                // thread, whatever thread the callback arrives on.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DOrder dOrder=(DOrder)responseObject;
                                        if(dOrder.getOrderType().equals("pay")){
                                            setResult(RESULT_OK);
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
                }else{
                    ok();
                }
            }
        });
        View btn2=findViewById(R.id.reject_btn);
        TextView text2=findViewById(R.id.reject_text);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The button labels and message are replaced only when money is owed; otherwise the
        // layout's default texts stay.
        if(money>0){
            text2.setText("返回");
            text1.setText("替他缴纳欠费");
            content.setText(msg);
        }
        // Registered here so the WeChat result broadcast can reach this screen while a payment is
        // in progress.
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
    /**接收微信支付结果*/
    private BroadcastReceiver payReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Constants.ACTION_WXPAY_RESULT)){
                // A missing "data" extra defaults to -1 and is reported as a failure; codes other
                // than 0, -1 and -2 are ignored.
                int data=intent.getIntExtra("data",-1);
                switch (data){
                    // A client-side success is not enough: the order is queried again and the
                    // screen closes only when the server reports order type "pay", otherwise it
                    // stays open and the button can check again.
                    case 0 :
                        ToastUtil.showMessage("支付成功,正在同步订单状态");
                        Net.get(true, JsonAction.ACTION_CHECK_UNSIGNFEI_WXPAY, UnsignFeiActivity.this, new JsonCallBack() {
                            @Override
                            public void onSuccess(Object responseObject) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DOrder dOrder=(DOrder)responseObject;
                                        if(dOrder.getOrderType().equals("pay")){
                                            ok();
                                        }
                                    }
                                });
                            }

                        }, DOrder.class, orderId, null);
                        break;
                    case -1 :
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
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_WXPAY_RESULT);

        registerOwnReceiver(payReceiver, filter);
    }

    private void unregReceive(){
        try{
            // Exceptions are swallowed so onDestroy completes even if the receiver is not
            // registered at that point.
            unregisterReceiver(payReceiver);
        }catch (Exception e){}
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Creates a fee order for uid with paycash set to money, then requests WeChat payment
     * parameters for the returned id and sends them as a PayReq; the outcome arrives later through
     * payReceiver.
     */
    private void pay() {
        DFeiOrder dFeiOrder=new DFeiOrder();
        dFeiOrder.setPaycash(money);
        Net.put(true, JsonAction.ACTION_PUT_UNSIGNFEI_ORDER, UnsignFeiActivity.this, dFeiOrder, new JsonCallBack() {
            @Override
            public void onSuccess(Object responseObject1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DResponse dResponse=(DResponse)responseObject1;
                        // Stored before branching so later button presses and the receiver query
                        // this order.
                        orderId=dResponse.getId();
                        // An id of "0" is treated as already completed: a success toast is shown
                        // and the screen closes with RESULT_OK without any payment request.
                        if("0".equals(orderId)){
                            ToastUtil.showMessage("购买成功");
                            ok();
                        }else {
                            //支付服务
                            Net.get(true, JsonAction.ACTION_UNSIGNFEI_WXPAY, UnsignFeiActivity.this, new JsonCallBack() {
                                @Override
                                public void onSuccess(final Object responseObject) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DWxPayForApp rs = (DWxPayForApp) responseObject;
                                            // Every PayReq field, the signature included, is
                                            // copied as-is from the server response, so the
                                            // request is signed on the server and only forwarded
                                            // here.
                                            PayReq request = new PayReq();
                                            request.appId=rs.getAppId();
                                            request.partnerId = rs.getPartnerId();
                                            request.prepayId = rs.getPrepayId();
                                            request.packageValue = rs.getPackageValue();
                                            request.nonceStr = rs.getNonceStr();
                                            request.timeStamp = rs.getTimeStamp();
                                            request.sign = rs.getSign();
                                            MyApplication.wxapi.sendReq(request);
                                        }
                                    });

                                }

                            }, DWxPayForApp.class, dResponse.getId(), null);
                        }
                    }
                });

            }

        }, DResponse.class, uid);

    }
}
