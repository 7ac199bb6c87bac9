/*
 * Shows one DImage passed in the "image" extra, with its name, hot value and price, and lets the
 * user open it full screen or buy it. Buying first puts an image order. An order id of "0" ends
 * the purchase at once; any other id is used to fetch WeChat payment parameters, which are handed
 * to MyApplication.wxapi. The payment outcome returns as a Constants.ACTION_WXPAY_RESULT broadcast
 * caught by payReceiver. On success it asks the server about the order in orderId and closes the
 * screen once that order's type is "pay". The receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.welreren.prison.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreren.prison.MyApplication;
import com.welreren.prison.R;
import com.welreren.prison.dto.DImage;
import com.welreren.prison.dto.DImageOrder;
import com.welreren.prison.dto.DOrder;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.dto.DWxPayForApp;
import com.welreren.prison.util.Constants;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class ImageDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView image;
    private View full_btn;
    /**
     * Set from the intent extra; onCreate finishes early when it is missing, so the click handlers
     * only ever run with it set.
     */
    private DImage dImage;
    private View image_buy;
    private TextView name, hot, price;
    /**
     * Id from the latest order response. The pay-result receiver reads it to check which order was
     * paid, so it is set before the WeChat request goes out.
     */
    private String orderId = "";
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "data" extra defaults to -1 and is handled as a failed payment.
            if (intent.getAction().equals(Constants.ACTION_WXPAY_RESULT)) {
                // WeChat pay result code
                int errCode = intent.getIntExtra("data", -1);
                // WeChat reports 0 for success, -2 for a user cancel and -1 for an error; any
                // other code matches no case and is ignored.
                switch (errCode) {
                    case 0:
                        ToastUtil.showMessage("支付成功,正在同步订单状态");
                        // Sends orderId as the request id; the screen closes only when the
                        // returned order type is "pay", otherwise it stays open.
                        Net.get(true, JsonAction.ACTION_CHECK_IMAGE_WXPAY, ImageDetailActivity.this, new JsonCallBack() {
                            @Override
                            public void onSuccess(final Object o) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if(((DOrder)o).getOrderType().equals("pay")){
                                            finish();
                                        }
                                    }
                                });
                            }
                        }, DOrder.class, orderId, null);
                        break;
                    case -2:
                        ToastUtil.showMessage("取消支付");
                        break;
                    case -1:
                        ToastUtil.showMessage("支付失败");
                        break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregReceive();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra, finish and return before setContentView, so no view field is ever
        // bound or used.
        dImage = (DImage) getIntent().getSerializableExtra("image");
        if (dImage == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_image_detail);
        name = findViewById(R.id.name);
        hot = findViewById(R.id.hot);
        price = findViewById(R.id.price);
        name.setText("名称:" + dImage.getName());
        hot.setText("热度:" + dImage.getHot());
        price.setText("价格:" + dImage.getPrice());

        full_btn = findViewById(R.id.full_btn);
        full_btn.setOnClickListener(this);

        image_buy = findViewById(R.id.image_buy);
        image_buy.setOnClickListener(this);

        image = findViewById(R.id.image);
        // The image string is parsed as a URI and handed straight to the ImageView.
        image.setImageURI(Uri.parse(dImage.getImage()));

        // Registered last, only after setup has succeeded.
        regReceive();
    }

    private void regReceive() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_WXPAY_RESULT);
        registerOwnReceiver(payReceiver, intentFilter);
    }

    /**
     * onDestroy also runs when onCreate finished early and regReceive never ran;
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
     * and the catch absorbs that.
     */
    private void unregReceive() {
        try {
            unregisterReceiver(payReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.full_btn: {
                Intent intent = new Intent(this, ImageFullActivity.class);
                // The full-screen activity receives only the image string, not the whole DImage.
                intent.putExtra("image", dImage.getImage());
                startActivity(intent);
            }
            break;
            case R.id.image_buy: {
                DImageOrder dImageOrder = new DImageOrder();
                // The order carries only the image id.
                dImageOrder.setIid(dImage.getId());
                Net.put(true, JsonAction.ACTION_PUT_IMAGE_ORDER, this, dImageOrder, new JsonCallBack() {
                    @Override
                    public void onSuccess(final Object o) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DResponse dResponse = (DResponse) o;
                                // orderId is stored before branching so that a later pay-result
                                // broadcast can confirm this order.
                                orderId = dResponse.getId();
                                // "0" means the purchase completed without a payment step, so the
                                // screen closes right away.
                                if ("0".equals(orderId)) {
                                    ToastUtil.showMessage("购买成功");
                                    finish();
                                } else {
                                    // Fetches WeChat payment parameters for the new order id.
                                    Net.get(true, JsonAction.ACTION_IMAGE_WXPAY, ImageDetailActivity.this, new JsonCallBack() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DWxPayForApp dWxPayForApp = (DWxPayForApp) o;
                                                    // Each server field is copied one to one into
                                                    // PayReq; sendReq passes it to WeChat, whose result
                                                    // comes back through payReceiver.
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
                            }
                        });

                    }
                }, DResponse.class, null);
            }
            break;
            default:
                break;
        }
    }
}
