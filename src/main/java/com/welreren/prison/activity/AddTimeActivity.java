/*
 * Runs a WeChat Pay purchase in three steps. pay() places the order and gets an order id. A second
 * request fetches the signed parameters that go to the WeChat SDK. payReceiver, fed by the
 * pay-result broadcast, then asks the backend whether the order is paid. The shared state is user,
 * which text(), money() and action() read, and orderId, which pay() writes before the SDK starts
 * and the receiver reads afterwards. Subclasses change only title(), text(), money() and action().
 */
package com.welreren.prison.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.welreren.prison.MyApplication;
import com.welreren.prison.R;
import com.welreren.prison.dto.DOrder;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.dto.DWxPayForApp;
import com.welreren.prison.dto.fei.DFeiOrder;
import com.welreren.prison.dto.user.DUserServer;
import com.welreren.prison.util.Constants;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;

/**
 * 延长服务期: pays one more year of service (yearFei) through WeChat Pay. While the service runs
 * (canadd) the year is added to its end date (21), after it expired a new year starts today (22).
 * The "data" extra may be null, then the service data is loaded here first.
 */
public class AddTimeActivity extends BaseActivity {
    /**
     * Stays null until it comes from the intent or from the load request. While it is null, the
     * pay button does nothing and text() cannot be called.
     */
    protected DUserServer user;
    protected TextView content;
    /**
     * Filled by pay() from the order reply and later passed to both the parameter request and the
     * paid-state check.
     */
    private String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fei);
        content = findViewById(R.id.content);
        TextView titleText = findViewById(R.id.main_title_text), yesText = findViewById(R.id.reg_text), noText = findViewById(R.id.reject_text);
        titleText.setText(title());
        yesText.setText("确认支付");
        noText.setText("取消");
        // The null check covers a tap made before the service data has loaded.
        findViewById(R.id.reg_btn).setOnClickListener(v -> {
            if (user != null) {
                pay();
            }
        });
        findViewById(R.id.reject_btn).setOnClickListener(v -> finish());
        // Caller-supplied data skips the network load. Without it the screen shows no text until
        // the reply arrives.
        user = (DUserServer) getIntent().getSerializableExtra("data");
        if (user != null) {
            content.setText(text());
        } else {
            Net.get(true, JsonAction.ACTION_USER_SERVER, this, new JsonCallBack() {
                @Override
                public void onSuccess(Object o) {
                    user = (DUserServer) o;
                    content.setText(text());
                }
            }, DUserServer.class, null, null);
        }
        // Registered in onCreate and unregistered in onDestroy, so a pay result is heard only
        // while this screen exists.
        IntentFilter filter = new IntentFilter(Constants.ACTION_WXPAY_RESULT);
        registerOwnReceiver(payReceiver, filter);
    }

    protected String title() {
        return "延长服务期";
    }

    protected String text() {
        return "服务到期时间:" + user.getServer() + "\n延长一年服务期,费用:" + user.getYearFei() + "元";
    }

    protected float money() {
        return user.getYearFei();
    }

    protected int action() {
        return user.isCanadd() ? JsonAction.ACTION_SERVER_ADDTIME : JsonAction.ACTION_SERVER_NEWTIME;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as -1 and is shown as a failure. Codes other than 0, -1 and -2
            // are ignored.
            switch (intent.getIntExtra("data", -1)) {
                case 0:
                    ToastUtil.showMessage("支付成功,正在同步订单状态");
                    Net.get(true, JsonAction.ACTION_CHECK_SERVER_WXPAY, AddTimeActivity.this, new JsonCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            // The screen closes only when the backend already reports "pay". Any
                            // other state leaves it open with just the first toast shown.
                            if (((DOrder) o).getOrderType().equals("pay")) {
                                ToastUtil.showMessage("购买成功");
                                finish();
                            }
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
    };

    /**
     * The order (20, 21 or 22) answers an id; "0" means nothing is left to pay. Otherwise 23 gives
     * the signed WeChat Pay parameters of that order.
     */
    private void pay() {
        DFeiOrder data = new DFeiOrder();
        // The amount comes from money(), so each subclass sends its own price.
        data.setPaycash(money());
        Net.put(true, action(), this, data, new JsonCallBack() {
            @Override
            public void onSuccess(Object o) {
                orderId = ((DResponse) o).getId();
                // A "0" id ends the purchase without opening WeChat Pay.
                if ("0".equals(orderId)) {
                    ToastUtil.showMessage("购买成功");
                    finish();
                    return;
                }
                // Runs only after orderId is set, so the signed parameters belong to the order
                // just placed.
                Net.get(true, JsonAction.ACTION_SERVER_WXPAY, AddTimeActivity.this, new JsonCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        DWxPayForApp pfa = (DWxPayForApp) o;
                        PayReq req = new PayReq();
                        req.appId = pfa.getAppId();
                        req.partnerId = pfa.getPartnerId();
                        req.prepayId = pfa.getPrepayId();
                        req.packageValue = pfa.getPackageValue();
                        req.nonceStr = pfa.getNonceStr();
                        req.timeStamp = pfa.getTimeStamp();
                        req.sign = pfa.getSign();
                        // The result comes back later as the pay-result broadcast that payReceiver
                        // handles, not through this call.
                        MyApplication.wxapi.sendReq(req);
                    }
                }, DWxPayForApp.class, orderId, null);
            }
        }, DResponse.class, null);
    }
}
