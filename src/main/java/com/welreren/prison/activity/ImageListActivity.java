/*
 * Lists images under four tabs, hot, recent, free and my, chosen by the type field, and handles
 * buying, using and full-screen viewing through ImageAdapter callbacks. updateData resets the tab
 * highlight, the layout visibility and the list, then update fetches ACTION_IMAGE_LIST for the
 * current type; a result for a type that is no longer current is dropped. On the my tab, the
 * response's use-id list splits the images into counts in use and not in use, and OnCheck moves
 * one image between them. Buying follows the same path as in ImageDetailActivity, except that a
 * confirmed order reloads the list instead of closing it.
 */
package com.welreren.prison.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welreren.prison.MyApplication;
import com.welreren.prison.R;
import com.welreren.prison.adapter.ImageAdapter;
import com.welreren.prison.dto.DImage;
import com.welreren.prison.dto.DImageOrder;
import com.welreren.prison.dto.DImages;
import com.welreren.prison.dto.DOrder;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.dto.DWxPayForApp;
import com.welreren.prison.util.Constants;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;

public class ImageListActivity extends BaseActivity implements View.OnClickListener, ImageAdapter.OnImageClickListener {

    /**
     * The four tab views, the two layouts swapped by tab (info_layout for hot, recent and free;
     * check_layout for my), and bg_info, which opens InfoActivity.
     */
    private View hot, recent, free, my, info_layout, check_layout, bg_info;
    /**
     * Current tab, one of "hot", "recent", "free" or "my". It is also sent as the request id in
     * update, and starts as "hot" to match the selection set in onCreate.
     */
    private String type = "hot";
    /**
     * Backing list for the adapter; update replaces the reference with the response list and
     * passes it on through setList.
     */
    private ArrayList<DImage> dImages = new ArrayList<>();
    private ListView listView;
    private ImageAdapter imageAdapter;
    /**
     * Latest full response; OnCheck reads its use-id list. It is null until the first response and
     * again after each updateData.
     */
    private DImages dImagesdata;
    /**
     * Id from the latest order response; the pay-result receiver confirms this order.
     */
    private String orderId = "";
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.ACTION_WXPAY_RESULT)) {
                // WeChat pay result code
                int errCode = intent.getIntExtra("data", -1);
                switch (errCode) {
                    case 0:
                        ToastUtil.showMessage("支付成功,正在同步订单状态");
                        Net.get(true, JsonAction.ACTION_CHECK_IMAGE_WXPAY, ImageListActivity.this, new JsonCallBack() {
                            @Override
                            public void onSuccess(final Object o) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Once the order is confirmed as "pay", the list is
                                        // reloaded so the bought image appears.
                                        if(((DOrder)o).getOrderType().equals("pay")){
                                            updateData();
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
    /**
     * Labels for the in-use and not-in-use counts shown on the my tab.
     */
    private TextView use,unuse;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregReceive();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_list);

        hot = findViewById(R.id.hot);
        hot.setOnClickListener(this);

        recent = findViewById(R.id.recent);
        recent.setOnClickListener(this);

        free = findViewById(R.id.free);
        free.setOnClickListener(this);

        my = findViewById(R.id.my);
        my.setOnClickListener(this);

        listView = findViewById(R.id.message_list);
        // dImagesdata is still null here, so the adapter starts without use-id data.
        imageAdapter = new ImageAdapter(this, dImages,this,dImagesdata);
        listView.setAdapter(imageAdapter);

        // Matches the initial type "hot".
        hot.setSelected(true);
        recent.setSelected(false);
        free.setSelected(false);
        my.setSelected(false);

        info_layout = findViewById(R.id.info_layout);
        check_layout = findViewById(R.id.check_layout);

        bg_info = findViewById(R.id.bg_info);
        bg_info.setOnClickListener(this);

        use = findViewById(R.id.use);
        unuse = findViewById(R.id.unuse);

        regReceive();
    }

    private void regReceive() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_WXPAY_RESULT);
        registerOwnReceiver(payReceiver, intentFilter);
    }

    private void unregReceive() {
        try {
            unregisterReceiver(payReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the current tab on every resume without resetting views, so returning from
        // ImageDetailActivity after a purchase shows fresh data.
        update();
    }

    /**
     * Resets everything for the current type, then fetches again; the tab handlers, a confirmed
     * payment, a completed order and a use toggle all call it.
     */
    private void updateData() {
        hot.setSelected(false);
        recent.setSelected(false);
        free.setSelected(false);
        my.setSelected(false);

        if (type.equals("hot")) {
            hot.setSelected(true);
            info_layout.setVisibility(View.VISIBLE);
            check_layout.setVisibility(View.GONE);
        } else if (type.equals("recent")) {
            recent.setSelected(true);
            info_layout.setVisibility(View.VISIBLE);
            check_layout.setVisibility(View.GONE);
        } else if (type.equals("free")) {
            free.setSelected(true);
            info_layout.setVisibility(View.VISIBLE);
            check_layout.setVisibility(View.GONE);
        } else if (type.equals("my")) {
            my.setSelected(true);
            // The counts stay blank until the my response fills them.
            use.setText("");
            unuse.setText("");
            info_layout.setVisibility(View.GONE);
            check_layout.setVisibility(View.VISIBLE);
        }

        // Cleared at once so the previous tab's items are not shown while the new list loads.
        dImages.clear();
        dImagesdata = null;
        imageAdapter.setList(dImages,null);
        imageAdapter.notifyDataSetChanged();

        update();
    }

    private void update() {
        // Captures the type at request time so the response can be matched to it.
        final String reqType = type;
        Net.get(false, JsonAction.ACTION_IMAGE_LIST, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, the user taps recent and then my before the first reply
                        // comes back: the recent response arrives with reqType "recent" while type
                        // is "my", and it is discarded.
                        if (!reqType.equals(type)) {//防止type已经更改
                            return;
                        }
                        dImagesdata = (DImages) o;
                        dImages = dImagesdata.getList();
                        if (reqType.equals("my")) {
                            imageAdapter.setList(dImages, dImagesdata);
                            // aa counts images whose id is in the use-id list and bb counts the
                            // rest; with 5 images and 2 ids in use, this shows 2 and 3.
                            int aa = 0, bb = 0;
                            for (int i = 0; i < dImages.size(); i++) {
                                if (dImagesdata.getUseids().contains(dImages.get(i).getId())) {
                                    aa++;
                                } else {
                                    bb++;
                                }
                            }
                            use.setText("正在使用:" + aa + "张");
                            unuse.setText("未使用:" + bb + "张");
                        } else {
                            // Other tabs pass null, so the adapter has no use-id data.
                            imageAdapter.setList(dImages, null);
                        }
                        imageAdapter.notifyDataSetChanged();
                    }
                });

            }
        }, DImages.class, type, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hot:
                // Tapping the tab already selected returns early with no reload; any other tab
                // sets type and resets through updateData.
                if (type.equals("hot")) {
                    return;
                }
                type = "hot";
                updateData();
                break;
            case R.id.recent:
                if (type.equals("recent")) {
                    return;
                }
                type = "recent";
                updateData();
                break;
            case R.id.free:
                if (type.equals("free")) {
                    return;
                }
                type = "free";
                updateData();
                break;
            case R.id.my:
                if (type.equals("my")) {
                    return;
                }
                type = "my";
                updateData();
                break;
            case R.id.bg_info:
                Intent intent = new Intent(this, InfoActivity.class);
                intent.putExtra("id", "beijingtupian");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void OnShow(DImage dImage) {

        Intent intent = new Intent(this, ImageDetailActivity.class);
        // Passes the whole DImage, which ImageDetailActivity reads back with
        // getSerializableExtra("image").
        intent.putExtra("image", dImage);
        startActivity(intent);
    }

    @Override
    public void OnBuy(DImage dImage) {

        DImageOrder dImageOrder = new DImageOrder();
        dImageOrder.setIid(dImage.getId());
        Net.put(true, JsonAction.ACTION_PUT_IMAGE_ORDER, this, dImageOrder, new JsonCallBack() {
            @Override
            public void onSuccess(final Object o) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DResponse dResponse = (DResponse) o;
                        // Stored before branching so that payReceiver confirms this order.
                        orderId = dResponse.getId();
                        if ("0".equals(orderId)) {
                            ToastUtil.showMessage("购买成功");
                            // A "0" id means no payment step; the list is reloaded instead of
                            // leaving the screen.
                            updateData();
                        } else {
                            Net.get(true, JsonAction.ACTION_IMAGE_WXPAY, ImageListActivity.this, new JsonCallBack() {
                                @Override
                                public void onSuccess(Object o) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DWxPayForApp dWxPayForApp = (DWxPayForApp) o;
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

    @Override
    public void OnCheck(DImage dImage) {
        // Picks ACTION_UNUSE_IMAGE when the id is already in the last loaded use-id list and
        // ACTION_USE_IMAGE otherwise, and sends the same image id either way.
        Net.get(true, dImagesdata.getUseids().contains(dImage.getId()) ? JsonAction.ACTION_UNUSE_IMAGE : JsonAction.ACTION_USE_IMAGE, ImageListActivity.this, new JsonCallBack() {
            @Override
            public void onSuccess(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reloads so the use-id list and the counts are computed again by the
                        // server.
                        updateData();
                    }
                });
            }
        }, DResponse.class, dImage.getId(), null);
    }

    @Override
    public void OnFull(DImage dImage) {
        Intent intent = new Intent(this, ImageFullActivity.class);
        intent.putExtra("image", dImage.getImage());
        startActivity(intent);
    }
}
