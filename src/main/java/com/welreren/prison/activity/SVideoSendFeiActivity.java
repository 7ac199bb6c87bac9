/*
 * Charges for sending a recorded short video and, once paid, uploads its record and stamps it
 * locally. The "id" extra selects a row in LocalVideoProvider and "file" is the video's location
 * to send. On start the fee info is fetched, the row's duration is rounded up to 1, 2 or 3 minutes
 * and money becomes base plus minutes times the per-minute rate. Paying creates an order, launches
 * the in-app payment and, after the result broadcast, re-checks the order in payReceiver; a paid
 * order leads to payfinish, which posts the video record, updates the local row and closes.
 */
package com.welreren.prison.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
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
import com.welreren.prison.provider.LocalVideoProvider;
import com.welreren.prison.util.Constants;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 短视频发送付费页面
 */

public class SVideoSendFeiActivity extends BaseActivity {
    /**
     * Video location from the "file" extra, sent as the record's fileurl.
     */
    private String file;
    private float money=0;
    private DSVideoSendInfo dsVideoSendInfo;
    /**
     * Id of the last order from pay(); empty until the first one is created.
     */
    private String orderId="";
    /**
     * Billed minutes, 1 to 3, set from the row's duration; stays 0, and money with it, if the row
     * is not found.
     */
    private int min;
    private TextView content;
    /**
     * _id of the video's row in LocalVideoProvider, used to read duration and name and to update
     * the row after sending.
     */
    private String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_svideosendfei);
        content = findViewById(R.id.content);
        id = getIntent().getStringExtra("id");
        file = getIntent().getStringExtra("file");
        findViewById(R.id.reg_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dsVideoSendInfo==null){
                    return;
                }
                // With an existing order its status is checked first, so a completed payment goes
                // straight to payfinish instead of a new charge; a type other than "pay" creates a
                // new order.
                if(!TextUtils.isEmpty(orderId)){
                    Net.get(true, JsonAction.ACTION_CHECK_SVIDEO_WXPAY, SVideoSendFeiActivity.this, new JsonCallBack() {
                        @Override
                        public void onSuccess(Object obj) {
                            final DOrder order=(DOrder)obj;
                            SVideoSendFeiActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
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
                // Leaving asks for confirmation because the video has not been sent yet; the
                // negative button keeps the screen open.
                new AlertDialog.Builder(SVideoSendFeiActivity.this).setMessage("短视频尚未发送成功，是否确认退出?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton("取消",null).show();

            }
        });
        regReceive();

        //发送视频付费功能信息获取
        Net.get(true, JsonAction.ACTION_GET_SVIDEOS_SEND_INFO, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object data) {
                dsVideoSendInfo= (DSVideoSendInfo) data;
                // The duration lookup runs inside the fee info callback, so money is computed only
                // once both the rates and the row are available.
                Cursor cursor=getContentResolver().query(LocalVideoProvider.URI_CONTENT,null,"_id=?",new String[]{id},null);
                if(cursor.moveToFirst()){
                    long duration=cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    Log.e("dhj","dur:"+duration);
                    // Durations are rounded up to whole minutes and capped at 3: 45,000 ms gives
                    // 1, 90,000 ms gives 2, and anything from 120,000 ms on gives 3. Example: base
                    // 2.0 and per-minute 1.0 with 90,000 ms give money 4.0.
                    if(duration<60*1000){
                        min=1;
                    }else if(duration<2*60*1000){
                        min=2;
                    }else {
                        min=3;
                    }
                    money=dsVideoSendInfo.getsVideoSendBaseMoney()+min*dsVideoSendInfo.getsVideoSendTimeMoney();

                }
                cursor.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The text lists the two rates and the server's comment, but neither the
                        // billed minutes nor the total.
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
        unregReceive();
    }
    private BroadcastReceiver payReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Result code in int extra "data": 0 success, -1 failure, -2 cancelled; a missing
            // extra reads as -1 and other codes are ignored.
            if(intent.getAction().equals(Constants.ACTION_WXPAY_RESULT)){
                final int result=intent.getIntExtra("data",-1);
                switch (result){
                    case 0:
                        ToastUtil.showMessage("支付成功,正在同步订单状态");
                        // Success from the broadcast is confirmed with the server; only an order
                        // type of "pay" proceeds to payfinish, otherwise nothing happens until the
                        // button is pressed again.
                        Net.get(true, JsonAction.ACTION_CHECK_SVIDEO_WXPAY, SVideoSendFeiActivity.this, new JsonCallBack() {
                            @Override
                            public void onSuccess(Object obj) {
                                final DOrder order=(DOrder)obj;
                                SVideoSendFeiActivity.this.runOnUiThread(new Runnable() {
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
     * Sends the video record after payment. It reads the row's name and posts it with file and
     * min; on success the row gets send_time as local time in yyyy-MM-dd HH:mm:ss and webid from
     * the response id. No result is set before finishing.
     */
    private void payfinish(){
        final DSVideo dsVideo=new DSVideo();
        Cursor cursor=getContentResolver().query(LocalVideoProvider.URI_CONTENT,null,"_id=?",new String[]{id},null);
        // If the row is gone, fileurl and name stay unset but the post still goes out with min.
        if(cursor.moveToFirst()){
            String  name = cursor.getString(cursor.getColumnIndex("name"));
            dsVideo.setFileurl(file);
            dsVideo.setName(name);
        }
        cursor.close();
        dsVideo.setMin(min);
        Net.post(true, JsonAction.ACTION_SEND_SVIDEO, this, dsVideo, new JsonCallBack() {
            @Override
            public void onSuccess(Object data) {
                DResponse response = (DResponse) data;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = format.format(new Date());
                ContentValues values = new ContentValues();
                values.put("send_time", time);
                values.put("webid", response.getId());
                // The update uses the same _id selection as the queries, so only this video's row
                // changes.
                getContentResolver().update(LocalVideoProvider.URI_CONTENT, values, "_id=?", new String[]{id});
                ToastUtil.showMessage("发送成功");
                finish();
            }
        }, DResponse.class, null);
    }
    /**
     * Creates an order priced at money via PUT, saves its id in orderId, then fetches payment
     * parameters for that id and hands them as a PayReq to MyApplication.wxapi; the result arrives
     * through payReceiver.
     */
    private void pay() {
        DFeiOrder order=new DFeiOrder();
        order.setPaycash(money);
        Net.put(true, JsonAction.ACTION_PUT_SVIDEO_ORDER, this, order, new JsonCallBack() {
            @Override
            public void onSuccess(final Object data) {
                SVideoSendFeiActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DResponse response = (DResponse) data;
                        // Stored before the parameter request so a later press or the result
                        // broadcast checks this order rather than creating another.
                        SVideoSendFeiActivity.this.orderId=response.getId();
                        Net.get(true, JsonAction.ACTION_SVIDEO_WXPAY, SVideoSendFeiActivity.this, new JsonCallBack() {
                            @Override
                            public void onSuccess(Object entity) {
                                SVideoSendFeiActivity.this.runOnUiThread(new Runnable() {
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
