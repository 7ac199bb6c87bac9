/*
 * Hosts the three-tab home screen and runs the checks that follow login each time the screen
 * starts or resumes. onCreate wires the tabs and shows the first fragment. It then asks the server
 * about a newer app version and chains a prison lookup, a shiming check and check(), while
 * prepareThirdPushToken registers the phone maker's push service with ThirdPushTokenMgr. onStart
 * schedules a delayed Tencent IM login and looks for an unseen video room message that opens
 * AvChatActivity. The fields isNeedReadPrison, isNeedCheckShiming and isNeedCheck carry state from
 * the network callbacks to onResume, so a step left open while another screen was shown is retried
 * on return.
 */
package com.welreren.prison.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.welreren.prison.MyApplication;
import com.welreren.prison.R;
import com.welreren.prison.dto.DShimingInfo;
import com.welreren.prison.dto.DVersion;
import com.welreren.prison.dto.fei.DCheckFei;
import com.welreren.prison.dto.prison.DPrison;
import com.welreren.prison.dto.user.DVideo;
import com.welreren.prison.fragment.MainFragment;
import com.welreren.prison.fragment.MyFragment;
import com.welreren.prison.fragment.VideoFragment;
import com.welreren.prison.push.OPPOPushImpl;
import com.welreren.prison.push.ThirdPushTokenMgr;
import com.welreren.prison.service.DownloadService;
import com.welreren.prison.util.BrandUtil;
import com.welreren.prison.util.Constants;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.SharePreferenceUtil;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.tencent.imsdk.utils.IMFunc;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class MainActivity extends FragmentBaseActivity implements View.OnClickListener {
    /**
     * Selected tab: 0 is main, 1 is video, 2 is my. updateBottom and updateFragment both switch on
     * this value, so only 0 to 2 highlight a tab or place a fragment.
     */
    private int bottomIndex = 0;
    private View main_main, main_video, main_my;
    /**
     * Index of the fragment now in center_frame. The starting value of -1 never equals a tab
     * index, so the first updateFragment call from onCreate always performs a replace.
     */
    private int showFragmentIndex = -1;
    private MainFragment mainFragment;
    private VideoFragment videoFragment;
    private MyFragment myFragment;
    SharePreferenceUtil util;

    private TextView main_title_text;
    /**
     * Only message 1 is acted on. onStart posts it with a 3000 ms delay, and it calls
     * tengxunLogin.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                tengxunLogin();
            }
        }
    };

    /**
     * Signs in to Tencent IM with the id and token stored at login, unless getLoginStatus already
     * returns 1. It runs from the delayed handler message and from every tab click, so the status
     * test stops repeat calls from starting a second login. On success it marks the push token
     * manager as logged in and sends the token to IM. Errors are only logged.
     */
    private void tengxunLogin() {
        Log.e("dhj", "V2TIMManager.getInstance().getLoginStatus():" + V2TIMManager.getInstance().getLoginStatus());
        if (V2TIMManager.getInstance().getLoginStatus() != 1) {
            V2TIMManager.getInstance().login(SharePreferenceUtil.getId(), SharePreferenceUtil.getAuthToken(), new V2TIMCallback() {
                @Override
                public void onError(int code, String desc) {
                    Log.e("dhj", "error:" + desc);
                }

                @Override
                public void onSuccess() {
                    ThirdPushTokenMgr.getInstance().setLogin(true);
                    ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                }
            });
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Every onStart queues another delayed login message. Once IM reports status 1, the extra
        // calls return without a login.
        mHandler.sendEmptyMessageDelayed(1, 3000);

        // Runs on every start, including returns from other screens, to fetch the last video room
        // message.
        Net.get(false, JsonAction.ACTION_VIDEO, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object responseObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DVideo dVideo = (DVideo) responseObject;
                        // When a call screen is already running, the reply is ignored.
                        if (AvChatActivity.isRunning) {
                            return;
                        }
                        // Opens the call screen only for a non-empty message that is not already
                        // in MyApplication.USEMESSAGEs. For example, an empty message, or one
                        // already listed there, opens nothing.
                        if (!TextUtils.isEmpty(dVideo.getLastRoomMessage()) && !MyApplication.USEMESSAGEs.contains(dVideo.getLastRoomMessage())) {
                            Intent intent = new Intent(MainActivity.this, AvChatActivity.class);
                            // CLEAR_TOP removes any activities above an existing AvChatActivity in
                            // its task. NEW_TASK is added on top of that.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("data", dVideo.getLastRoomMessage());
                            startActivity(intent);
                        }
                    }
                });
            }
        }, DVideo.class, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        main_main = findViewById(R.id.main_main);
        main_main.setOnClickListener(this);
        main_video = findViewById(R.id.main_video);
        main_video.setOnClickListener(this);
        main_my = findViewById(R.id.main_my);
        main_my.setOnClickListener(this);

        mainFragment = new MainFragment();
        videoFragment = new VideoFragment();
        myFragment = new MyFragment();
        updateBottom();
        updateFragment();

        try {
            // The installed versionCode is sent to the version endpoint as a string. If the
            // package lookup throws, the whole version, prison and shiming chain is skipped and
            // only the exception is logged.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = info.versionCode; // 获取版本号
            Net.get(false, JsonAction.ACTION_VERSION, this, new JsonCallBack() {
                @Override
                public void onSuccess(Object responseObject) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // True when any of the five brand or push-support tests passes. It is
                            // sent with the prison request as the text true or false.
                            boolean isFlag = IMFunc.isBrandXiaoMi() || BrandUtil.isBrandVivo() || HeytapPushManager.isSupportPush() || IMFunc.isBrandHuawei() ||
                                    IMFunc.isBrandMeizu();
                            // The prison lookup starts before the version reply is read, so it
                            // runs whether or not an update dialog appears.
                            Net.get(false, JsonAction.ACTION_GET_PRISON, MainActivity.this, new JsonCallBack() {
                                @Override
                                public void onSuccess(Object responseObject) {
                                    // A null reply means no prison is set yet. Both flags are
                                    // raised so that, when the user returns from XieyiActivity,
                                    // onResume repeats the prison lookup and runs the shiming
                                    // check.
                                    if (responseObject == null) {
                                        isNeedCheckShiming = true;
                                        isNeedReadPrison = true;
                                        Intent intent = new Intent(MainActivity.this, XieyiActivity.class);
                                        startActivity(intent);
                                    } else {
                                        isNeedCheckShiming = false;
                                        DPrison dPrison = (DPrison) responseObject;
                                        // The prison settings are cached in SharePreferenceUtil.
                                        // onResume repeats the same setter list, so a new setting
                                        // has to be added in both places.
                                        SharePreferenceUtil.setUsed(dPrison.getUsed());
                                        SharePreferenceUtil.setMeetPhone(dPrison.isMeetPhone());
                                        SharePreferenceUtil.setMeetSifa(dPrison.isMeetSifa());
                                        SharePreferenceUtil.setVideoPhoneDouble(dPrison.isVideoPhoneDouble());
                                        SharePreferenceUtil.setJizhong(dPrison.isJizhong());
                                        SharePreferenceUtil.setPayFamily(dPrison.isPayFamily());
                                        SharePreferenceUtil.setMoneyInUser(dPrison.isMoneyInUser());
                                        SharePreferenceUtil.setUseCard(dPrison.isUseCard());
                                        Log.e("dhj", "----:" + dPrison.isOpenSVideo());
                                        SharePreferenceUtil.setOpenSVideo(dPrison.isOpenSVideo());
                                        // Only runs once a prison exists. If shiming is false,
                                        // ShimingActivity opens and isNeedCheck is set.
                                        // isNeedCheckShiming was cleared above, so the next
                                        // onResume goes straight to check(). If shiming is true,
                                        // check() runs at once.
                                        Net.get(false, JsonAction.ACTION_SHIMING_INFO, MainActivity.this, new JsonCallBack() {
                                            @Override
                                            public void onSuccess(Object responseObject) {
                                                DShimingInfo shimingInfo = (DShimingInfo) responseObject;
                                                if (!shimingInfo.isShiming()) {
                                                    Intent intent = new Intent(MainActivity.this, ShimingActivity.class);
                                                    startActivity(intent);
                                                    isNeedCheck = true;
                                                } else {
                                                    isNeedCheck = true;
                                                    check();
                                                }
                                            }
                                        }, DShimingInfo.class, null, null);
                                    }
                                }
                            }, DPrison.class, "" + isFlag, null);

                            DVersion dVersion = (DVersion) responseObject;
                            // A null DVersion means there is no update. The later
                            // setCancelable(false) overrides the earlier true, so Back cannot
                            // dismiss the dialog and the user must choose a button.
                            if (dVersion != null) {
                                new AlertDialog.Builder(MainActivity.this).setTitle("发现新版本:" + dVersion.getVersionname())
                                        .setMessage(dVersion.getDescription()).setCancelable(true).
                                        setPositiveButton("升级", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent updateIntent = new
                                                        Intent(MainActivity.this, DownloadService.class);
                                                // DownloadService receives the file URL from the
                                                // version reply under the key link.
                                                updateIntent.putExtra("link", dVersion.getFileurl());


                                                startService(updateIntent);

                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining the update closes the home screen.
                                        finish();
                                    }
                                }).setCancelable(false).create().show();
                            }
                        }
                    });
                }

                @Override
                public void onFail(int code, String error) {
                    // Only a 401 is handled. It clears the stored token and id, broadcasts
                    // ACTION_LOGINOUT and opens LoginActivity. Any other failure code does
                    // nothing.
                    if (code == 401) {
                        SharePreferenceUtil.setAuthToken("");
                        SharePreferenceUtil.setId("");
                        sendBroadcast(new Intent(Constants.ACTION_LOGINOUT));
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }, DVersion.class, versionCode + "", null);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Sits outside the try block, so push setup runs even when the package lookup fails.
        prepareThirdPushToken();
    }

    /**
     * 准备厂商推送 token，注册 IM 推送服务
     */
    private void prepareThirdPushToken() {
        // Hands ThirdPushTokenMgr's current state to IM right away. Each brand branch below calls
        // this again after it stores a new token.
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();

        // Only the first matching branch runs, in this order: Huawei, vivo, then devices that
        // support Heytap push. Any other device gets only the call above.
        if (BrandUtil.isBrandHuawei()) {
            // The HMS getToken call blocks, so it runs on a new thread. An empty token is skipped,
            // and an ApiException is only logged.
            new Thread() {
                @Override
                public void run() {
                    try {
                        String appId = AGConnectServicesConfig.fromContext(MainActivity.this).getString("client/app_id");
                        String token = HmsInstanceId.getInstance(MainActivity.this).getToken(appId, "HCM");
                        Log.i("dhj", "huawei get token:" + token);
                        if (!TextUtils.isEmpty(token)) {
                            ThirdPushTokenMgr.getInstance().setThirdPushToken(token);
                            ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                        }
                    } catch (ApiException e) {
                        Log.e("dhj", "huawei get token failed, " + e);
                    }
                }
            }.start();
        } else if (BrandUtil.isBrandVivo()) {
            Log.i("dhj", "vivo support push: " + PushClient.getInstance(getApplicationContext()).isSupport());
            PushClient.getInstance(getApplicationContext()).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    // State 0 is treated as success, as the log text shows. Only then is the regId
                    // stored and sent to IM, and any other state is just logged.
                    if (state == 0) {
                        String regId = PushClient.getInstance(getApplicationContext()).getRegId();
                        Log.i("dhj", "vivopush open vivo push success regId = " + regId);
                        ThirdPushTokenMgr.getInstance().setThirdPushToken(regId);
                        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                    } else {
                        Log.i("dhj", "vivopush open vivo push fail state = " + state);
                    }
                }
            });
        } else if (HeytapPushManager.isSupportPush()) {
            // The notification channel is created before registering, and oppoPush is the callback
            // object passed to the register call.
            OPPOPushImpl oppoPush = new OPPOPushImpl();
            // 为 OPPO 创建通知渠道
            oppoPush.createNotificationChannel(this);
            HeytapPushManager.register(this, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", oppoPush);
        }
    }

    /**
     * Replaces the content of center_frame only when the selected tab has changed, so tapping the
     * current tab again does nothing. The fragment instances made in onCreate are reused on every
     * switch.
     */
    private void updateFragment() {
        if (showFragmentIndex == bottomIndex) {
            return;
        }
        showFragmentIndex = bottomIndex;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (showFragmentIndex) {
            case 0:
                fragmentTransaction.replace(R.id.center_frame, mainFragment);
                break;
            case 1:
                fragmentTransaction.replace(R.id.center_frame, videoFragment);
                break;
            case 2:
                fragmentTransaction.replace(R.id.center_frame, myFragment);
                break;
        }
        fragmentTransaction.commit();
    }

    /**
     * Clears all three selections before marking the current one, so exactly one tab is
     * highlighted for indices 0 to 2.
     */
    private void updateBottom() {
        main_main.setSelected(false);
        main_video.setSelected(false);
        main_my.setSelected(false);
        switch (bottomIndex) {
            case 0:
                main_main.setSelected(true);
                break;
            case 1:
                main_video.setSelected(true);
                break;
            case 2:
                main_my.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab tap also calls tengxunLogin, which logs in again only if IM no longer reports
        // status 1.
        switch (v.getId()) {
            case R.id.main_main:
                bottomIndex = 0;
                updateBottom();
                updateFragment();
                tengxunLogin();
                break;
            case R.id.main_video:
                bottomIndex = 1;
                updateBottom();
                updateFragment();
                tengxunLogin();
                break;
            case R.id.main_my:
                bottomIndex = 2;
                updateBottom();
                updateFragment();
                tengxunLogin();
                break;
        }
    }

    /**
     * Used only by the error dialog at the end of check(). A dialog still showing is dismissed
     * before a new one replaces it, so repeated resumes do not stack copies.
     */
    private AlertDialog dialog = null;
    /**
     * Set when the prison lookup in onCreate finds no prison. onResume clears it before running
     * one shiming check.
     */
    private boolean isNeedCheckShiming = false;
    /**
     * Stays true until a prison lookup returns a non-null reply, so each resume repeats the lookup
     * until then.
     */
    private boolean isNeedReadPrison = false;

    @Override
    protected void onResume() {
        super.onResume();
        // While a call is active, resuming brings AvChatActivity back to the front and skips every
        // check below.
        if (AvChatActivity.isRunning) {
            Intent intent = new Intent(this, AvChatActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
            return;
        }
        if (isNeedReadPrison) {
            boolean isFlag = IMFunc.isBrandXiaoMi() || BrandUtil.isBrandVivo() || HeytapPushManager.isSupportPush() || IMFunc.isBrandHuawei() ||
                    IMFunc.isBrandMeizu();
            // Same lookup as in onCreate. A null reply opens the agreement screen again and keeps
            // the flag set, and a non-null reply caches the same settings.
            Net.get(false, JsonAction.ACTION_GET_PRISON, this, new JsonCallBack() {
                @Override
                public void onSuccess(Object responseObject) {
                    if (responseObject == null) {
                        isNeedReadPrison = true;
                        Intent intent = new Intent(MainActivity.this, XieyiActivity.class);
                        startActivity(intent);
                    } else {
                        isNeedReadPrison = false;
                        DPrison dPrison = (DPrison) responseObject;
                        SharePreferenceUtil.setUsed(dPrison.getUsed());
                        SharePreferenceUtil.setMeetPhone(dPrison.isMeetPhone());
                        SharePreferenceUtil.setMeetSifa(dPrison.isMeetSifa());
                        SharePreferenceUtil.setVideoPhoneDouble(dPrison.isVideoPhoneDouble());
                        SharePreferenceUtil.setJizhong(dPrison.isJizhong());
                        SharePreferenceUtil.setPayFamily(dPrison.isPayFamily());
                        SharePreferenceUtil.setMoneyInUser(dPrison.isMoneyInUser());
                        SharePreferenceUtil.setUseCard(dPrison.isUseCard());
                        Log.e("dhj", "----:" + dPrison.isOpenSVideo());
                        SharePreferenceUtil.setOpenSVideo(dPrison.isOpenSVideo());
                    }
                }
            }, DPrison.class, isFlag + "", null);

        }
        // When both flags are set, this check runs alongside the prison lookup above, in the same
        // resume. When isNeedCheckShiming is not set, check() runs directly and returns early
        // unless isNeedCheck was already set.
        if (isNeedCheckShiming) {
            isNeedCheckShiming = false;
            Net.get(false, JsonAction.ACTION_SHIMING_INFO, MainActivity.this, new JsonCallBack() {
                @Override
                public void onSuccess(Object responseObject) {
                    DShimingInfo shimingInfo = (DShimingInfo) responseObject;
                    // Same outcome as in onCreate. Here check() is posted to the UI thread, and
                    // the not-shiming branch opens ShimingActivity straight from the callback.
                    if (!shimingInfo.isShiming()) {
                        Intent intent = new Intent(MainActivity.this, ShimingActivity.class);
                        startActivity(intent);
                        isNeedCheck = true;
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isNeedCheck = true;
                                check();
                            }
                        });
                    }
                }
            }, DShimingInfo.class, null, null);
        } else {
            check();
        }
    }

    /**
     * Set only by the shiming callbacks and never cleared in this class, so once it is true every
     * later resume runs check() again.
     */
    private boolean isNeedCheck = false;

    /**
     * Runs three server checks in order: CHECK_PRISONER, then CHECK_QIANGZHI, then CHECK_QIANFEI.
     * Each later request is sent only when the reply before it was not an error, so the first
     * failing check decides which screen or dialog the user sees.
     */
    private void check() {
        if (!isNeedCheck) {
            return;
        }
        Net.get(false, JsonAction.ACTION_CHECK_PRISONER, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object responseObject) {
                DCheckFei dCheckFei = (DCheckFei) responseObject;
                if (dCheckFei.isError()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog cannot be cancelled, and its only button opens
                            // RegActivity2 with both edit and noshow set to true.
                            new AlertDialog.Builder(MainActivity.this).setCancelable(false).setTitle("提示").setMessage("由于远方亲人信息出现重复，请重新确认信息").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent2 = new Intent(MainActivity.this, RegActivity2.class);
                                    intent2.putExtra("edit", true);
                                    intent2.putExtra("noshow", true);
                                    startActivity(intent2);
                                }
                            }).show();
                        }
                    });
                } else {
                    Net.get(false, JsonAction.ACTION_CHECK_QIANGZHI, MainActivity.this, new JsonCallBack() {
                        @Override
                        public void onSuccess(Object responseObject) {
                            final DCheckFei dCheckFei = (DCheckFei) responseObject;
                            if (dCheckFei.isError()) {
                                // The server's message is passed unchanged to
                                // QiangzhiMessageActivity, and the QIANFEI request is not sent.
                                Intent qiangzhiintent = new Intent(MainActivity.this, QiangzhiMessageActivity.class);
                                qiangzhiintent.putExtra("message", dCheckFei.getMessage());
                                startActivity(qiangzhiintent);
                            } else {
                                Net.get(true, JsonAction.ACTION_CHECK_QIANFEI, MainActivity.this, new JsonCallBack() {
                                    @Override
                                    public void onSuccess(Object responseObject) {
                                        DCheckFei dCheckFei = (DCheckFei) responseObject;
                                        // isPay is tested before isError, so the error dialog
                                        // appears only when isPay is false and isError is true.
                                        // For a money value of 12.5, the message contains 12.5元,
                                        // and the amount is also passed on its own under the key
                                        // money.
                                        if (dCheckFei.isPay()) {
                                            Intent intent2 = new Intent(MainActivity.this, QianFeiActivity.class);
                                            intent2.putExtra("message", "您的账户已欠费,欠费金额:" + dCheckFei.getMoney() + "元。为了不影响您和远方亲人的视频通话,请及时缴费。");
                                            intent2.putExtra("money", dCheckFei.getMoney());
                                            startActivity(intent2);
                                        } else {
                                            if (dCheckFei.isError()) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (dialog != null && dialog.isShowing()) {
                                                            dialog.dismiss();
                                                            dialog = null;
                                                        }
                                                        dialog = new AlertDialog.Builder(MainActivity.this).setCancelable(false).setTitle("提示").setMessage(dCheckFei.getMessage()).setPositiveButton("确认", null).create();

                                                        dialog.show();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }, DCheckFei.class, null, null);
                            }
                        }
                    }, DCheckFei.class, null, null);
                }
            }
        }, DCheckFei.class, null, null);
    }
}
