/*
 * Shows an incoming video-visit call that rings for up to a minute, then joins or declines a TRTC
 * room whose number comes from the intent's "data" string. Accept and reject both call enterRoom,
 * and the onEnterRoom callback then reads the reject flag. If it is set, the callback sends custom
 * command 1 and finishes. Otherwise it sends command 2 and starts the local camera and microphone.
 * In the room, custom commands from the remote side switch pause overlays or end the visit, and
 * the remote video fills the large view. Hang-up paths reach releaseVideo either directly or
 * through onDestroy, and isRunning is set true once setup passes its early exits and false on each
 * exit path.
 */
package com.welreren.prison.activity;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreren.prison.MyApplication;
import com.welreren.prison.R;
import com.welreren.prison.dto.DGuliString;
import com.welreren.prison.dto.user.DUser;
import com.welreren.prison.util.AVChatSoundPlayer;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ScreenUtil;
import com.welreren.prison.util.SharePreferenceUtil;
import com.welreren.prison.util.ToastUtil;
import com.welreren.prison.view.ToggleListener;
import com.welreren.prison.view.ToggleState;
import com.welreren.prison.view.ToggleView;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

/**
 * Implements ToggleListener so that the camera ToggleView built in findVideoViews reports its taps
 * back into onClick.
 */
public class AvChatActivity extends BaseActivity implements View.OnClickListener, ToggleListener {

    private static final int LOCAL_CLOSE_CAMERA = 1;
    private static final int PEER_CLOSE_CAMERA = 0;
    /**
     * Static, so other code can check whether a call screen is active; onDestroy clears it as a
     * last resort.
     */
    public static boolean isRunning = false;

    /**
     * Posted 60 seconds after onCreate. If it has not been removed by accept, cancel or onDestroy,
     * it calls reject(), so an unanswered call is declined.
     */
    private static final int MESSAGE_TIMEOUT = 1;

    /**
     * Hides the bottom controls. Each reveal removes any pending copy before posting a new one, so
     * the bar disappears 5 seconds after the latest reveal.
     */
    private static final int MESSAGE_HIDE_BOTTOM = 2;

    /**
     * Measured from the ACTION_DOWN point, not from the previous move, so a drag has to leave a
     * 10-pixel square around the first touch before the small preview moves.
     */
    private static final int TOUCH_SLOP = 10;

    private View first_layout, pause_layout, pause_layout2, ok_btn, cancel_btn;
    private TextView prison_name;
    private View root;
    private int roomId;
    private PowerManager.WakeLock mWakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Makes hangUp run its body at most once.
     */
    private boolean destroyRTC = false;
    /**
     * Runs on the main thread, so reject() and the visibility changes run where views may be
     * touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MESSAGE_TIMEOUT:
                    reject();
                    break;
                case MESSAGE_HIDE_BOTTOM:
                    if (bottomRoot != null) {
                        bottomRoot.setVisibility(View.GONE);
                    }
                    break;
            }
            return false;
        }
    });


    private TXCloudVideoView largeSizePreviewLayout;
    private TextView largeSizePreviewCoverLayout;

    private FrameLayout smallSizePreviewFrameLayout;
    private TXCloudVideoView smallSizePreviewLayout;
    private ImageView smallSizePreviewCoverImg;

    private boolean canSwitchCamera = false;
    private Rect paddingRect;
    private boolean surfaceInit = false;
    private boolean videoInit = false;
    private Chronometer time;
    private String largeAccount;
    private String smallAccount;
    private View bottomRoot;
    private View answer_layout;
    ToggleView switchCameraToggle;
    ImageView hangUpImg;

    private boolean localPreviewInSmallSize = true;

    private boolean isPeerVideoOff = false, isLocalVideoOff = false;

    /**
     * Guards releaseVideo so the leave command and exitRoom are issued at most once, even though
     * doHangUp, the hang-up receiver and onDestroy can all reach it.
     */
    private boolean isReleasedVideo = false;

   
    private View avchat_surface_layout, avchat_video_layout;
    /**
     * Filled from the second underscore-separated field (index 1) of the call string in onCreate.
     */
    private int videoQ = 6;

    /**
     * Ends this call when another part of the app broadcasts the hang-up action with a "data"
     * extra equal to this room's id.
     */
    private BroadcastReceiver hangUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast for a different room fails this comparison and leaves the current call
            // running.
            if (intent.getStringExtra("data").equals("" + roomId)) {
                AVChatSoundPlayer.instance().stop();
                releaseVideo();
                hangUp();
                isRunning = false;
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("dhjj", "onCreate");
        // The listener is attached before enterRoom can run, so the onEnterRoom callback is
        // already in place when the room is joined.
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        mTRTCCloud.setListener(new TRTCCloudListener() {
            @Override
            public void onEnterRoom(long result) {
                super.onEnterRoom(result);
                // The flag is set by reject(), from the cancel button or the 60-second timeout.
                // The room is entered only to send the refusal, and the activity then finishes.
                if (reject) {
                    // In TRTC, the last two arguments request reliable and ordered delivery.
                    // Finishing leads to onDestroy, whose releaseVideo leaves the room again.
                    mTRTCCloud.sendCustomCmdMsg(1, new byte[]{0x1}, true, true);
                    isRunning = false;
                    finish();
                } else {
                    // Command 2 tells the remote side that the call was accepted. The local
                    // preview and audio start only on this branch, so a declined call never opens
                    // the camera.
                    mTRTCCloud.sendCustomCmdMsg(2, new byte[]{0x2}, true, true);
                    Log.e("dhj", "onEnterRoom:"+result);
                    smallSizePreviewLayout.setVisibility(View.VISIBLE);
                    smallSizePreviewLayout.bringToFront();
                    //设置视频画面填充模式
                    mTRTCCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
                    // Uses the current mIsFrontCamera value, so a camera switched before entry is
                    // honoured.
                    mTRTCCloud.startLocalPreview(mIsFrontCamera, smallSizePreviewLayout);
                    mTRTCCloud.setAudioQuality(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
                    mTRTCCloud.startLocalAudio();
                    // first_layout stays visible until the remote side sends command 9.
                    first_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                Log.e("dhj", "onUserVideoAvailable");
                // FIT mode shows the whole remote frame inside the large view. The local view uses
                // FILL, which crops to fill the view.
                largeSizePreviewLayout.setVisibility(View.VISIBLE);
                mTRTCCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
                mTRTCCloud.startRemoteView(userId, largeSizePreviewLayout);
            }

            @Override
            public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
                // Command 4 ends the visit and command 5 only shows a toast. Commands 6, 7 and 8
                // choose which pause overlay is shown, and command 9 hides first_layout. Other IDs
                // are ignored.
                if (cmdID == 4) {
                    ToastUtil.showMessage("结束会见");
                    doHangUp();
                } else if (cmdID == 5) {
                    ToastUtil.showMessage("会见时长已用完");
                } else if (cmdID == 6) {
                    // Command 6 shows the first overlay, 8 shows the second and 7 hides both, so
                    // at most one overlay is visible after any of them.
                    pause_layout.setVisibility(View.VISIBLE);
                    pause_layout2.setVisibility(View.GONE);
                } else if (cmdID == 7) {
                    pause_layout.setVisibility(View.GONE);
                    pause_layout2.setVisibility(View.GONE);
                } else if (cmdID == 8) {
                    pause_layout2.setVisibility(View.VISIBLE);
                    pause_layout.setVisibility(View.GONE);
                }else if(cmdID==9){
                    first_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                // When the other party leaves, the same teardown runs as for a local hang-up.
                doHangUp();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Bundle extraInfo) {
                super.onError(errorCode, errorMsg, extraInfo);
                Log.e("dhj", "onError:"+errorMsg);
            }
        });

        // FLAG_SECURE keeps the call window out of screenshots, screen recordings and non-secure
        // displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        String data = getIntent().getStringExtra("data");
        // These early exits return before the receiver, wake lock and keyguard lock are set up,
        // which is why onDestroy wraps their teardown in try blocks.
        if (TextUtils.isEmpty(data) || data.equals("hangup")) {
            finish();
            isRunning = false;
            return;
        }
        // The string needs at least five underscore-separated fields, with the second and fifth
        // numeric. Otherwise the index or parseInt throws. For example, "a_6_b_c_1234" gives
        // videoQ 6 and roomId 1234.
        roomId = Integer.parseInt(data.split("_")[4]);
        videoQ=Integer.parseInt(data.split("_")[1]);
        // If the app-wide HANGUPIDs collection already holds this room id, the screen closes
        // without ringing.
        if (MyApplication.HANGUPIDs.contains("" + roomId)) {
            finish();
            isRunning = false;
            return;
        }
        // Not exported, so only this app's own broadcasts can hang up.
        registerOwnReceiver(hangUpReceiver, new IntentFilter("com.welreren.hangup"));

        // The encoder is set to portrait 640x480 at 24 fps before any room is entered, so the
        // first published frames already use these settings.
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolutionMode=TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        encParam.videoResolution=TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480;
        encParam.videoFps=24;
        mTRTCCloud.setVideoEncoderParam(encParam);
        // FULL_WAKE_LOCK keeps the screen on for an incoming call. onDestroy releases it.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "avchat");
        }
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Turns off the lock screen for the call. onDestroy turns it back on.
        keyguardLock = keyguardManager.newKeyguardLock("unLock");
        	keyguardLock.disableKeyguard();
        isRunning = true;
        // Lets the call window appear over the lock screen, and keeps the screen on while the
        // window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_avchat);
        root = findViewById(R.id.root);
        prison_name = findViewById(R.id.prison_name);
        answer_layout = findViewById(R.id.answer_layout);
        pause_layout = findViewById(R.id.pause_layout);
        first_layout = findViewById(R.id.first_layout);
        pause_layout2 = findViewById(R.id.pause_layout2);
        avchat_surface_layout = findViewById(R.id.avchat_surface_layout);
        avchat_video_layout = findViewById(R.id.avchat_video_layout);
        ok_btn = findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(this);
        cancel_btn = findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);
        // Starts the 60-second answer window that MESSAGE_TIMEOUT enforces.
        handler.sendEmptyMessageDelayed(MESSAGE_TIMEOUT, 60 * 1000);
        // The ringtone stops on accept, cancel, hang-up and in onDestroy. On the timeout path only
        // onDestroy stops it.
        AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.RING);
        // Both lookups search under root, so they must run after setContentView and before accept
        // shows the small preview frame.
        findSurfaceView();
        findVideoViews();
        Net.get(false, JsonAction.ACTION_USER_INFO, this, new JsonCallBack() {
            @Override
            public void onSuccess(final Object responseObject) {
                // The result is posted to the UI thread so the TextView is only changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DUser user = (DUser) responseObject;
                        prison_name.setText(user.getPrison().getName());
                    }
                });
            }
        }, DUser.class, null, null);

        // This request passes the room id as a string argument, and its result text fills
        // gulistring.
        Net.get(false, JsonAction.ACTION_GULI_STRING, this, new JsonCallBack() {
            @Override
            public void onSuccess(final Object responseObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DGuliString dGuliString = (DGuliString) responseObject;
                        gulistring.setText(dGuliString.getResult());
                    }
                });
            }
        }, DGuliString.class, roomId + "", null);
    }

    /**
     * Joins the room for both accept and reject. What happens after entry is decided in
     * onEnterRoom through the reject flag.
     */
    public void enterRoom() {
        String data = getIntent().getStringExtra("data");
        // Records the raw call string in the app-wide USEMESSAGEs collection each time a room is
        // entered.
        MyApplication.USEMESSAGEs.add(data);
        Log.e("dhjj", "enterRoom:"+roomId);
        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
        trtcParams.sdkAppId = 0; // 腾讯云账号中的的sdkappid
        // The stored user id and auth token serve as the TRTC user id and signature.
        trtcParams.userId = SharePreferenceUtil.getId();
        trtcParams.roomId = roomId;           // 通话房间号
        trtcParams.userSig = SharePreferenceUtil.getAuthToken();
        mTRTCCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A later call intent delivered to this instance is not stored, so getIntent() and roomId
        // still refer to the first call.
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avchat_video_logout:
                // The confirmation dialog means one tap on the hang-up button does not end the
                // visit.
                new AlertDialog.Builder(this).setTitle("注意").setMessage("确定结束通话?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doHangUp();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;

            case R.id.cancel_btn:
                // Removing the timeout first stops MESSAGE_TIMEOUT from calling reject() a second
                // time later.
                handler.removeMessages(MESSAGE_TIMEOUT);
                AVChatSoundPlayer.instance().stop();
                reject();
                break;
            case R.id.ok_btn:
                // Without this removal, the timeout could still call reject() a minute after the
                // call was accepted.
                handler.removeMessages(MESSAGE_TIMEOUT);
                AVChatSoundPlayer.instance().stop();
                accept();
                break;
            case R.id.avchat_switch_camera:
                // Reached through toggleOn/toggleOff from the camera ToggleView, since that view
                // is the avchat_switch_camera image.
                switchCamera();
                break;
        }
    }

    /**
     * Stops the ring, sends the leave command and exits the room, marks the call as hung up, then
     * closes the screen.
     */
    private void doHangUp() {
        AVChatSoundPlayer.instance().stop();
        releaseVideo();
        hangUp();
        isRunning = false;
        finish();
    }

    private TRTCCloud mTRTCCloud;

    public void hangUp() {
        // Only sets the flag and stops the sound. Leaving the room is done by releaseVideo.
        if (destroyRTC)
            return;
        destroyRTC = true;
        AVChatSoundPlayer.instance().stop();
    }

    public void releaseVideo() {
        if (isReleasedVideo) {
            return;
        }
        isReleasedVideo = true;
        // Command 3 is sent before exitRoom so it still goes out while this client is in the room.
        mTRTCCloud.sendCustomCmdMsg(3, new byte[]{0x3}, true, true);
        mTRTCCloud.stopLocalPreview();
        mTRTCCloud.stopLocalAudio();
        mTRTCCloud.exitRoom();
    }

    private boolean cameraOpen = true;

    private void closeCamera() {
        // Alternates between stopping and restarting the local preview, and restarts it in the
        // small view with the current camera.
        if (cameraOpen) {
            cameraOpen = false;
            mTRTCCloud.stopLocalPreview();
        } else {
            cameraOpen = true;
            mTRTCCloud.startLocalPreview(mIsFrontCamera, smallSizePreviewLayout);
        }
    }

    private boolean mIsFrontCamera = true;

    public void switchCamera() {
        // TRTC's startLocalPreview takes the camera choice as a flag, so switching means flipping
        // it and restarting the preview.
        mIsFrontCamera = !mIsFrontCamera;
        mTRTCCloud.stopLocalPreview();
        mTRTCCloud.startLocalPreview(mIsFrontCamera, smallSizePreviewLayout);
    }

    public void toggleMute() {
        // Alternates between stopping and restarting local audio capture. isMute tracks which
        // state applies.
        if (isMute) {
            isMute = false;
            mTRTCCloud.startLocalAudio();
        } else {
            isMute = true;
            mTRTCCloud.stopLocalAudio();
        }
    }

    private boolean isMute = false;
    private boolean reject = false;

    /**
     * Only sets the flag and enters the room. The refusal command and finish follow in
     * onEnterRoom.
     */
    private void reject() {
        reject = true;
        enterRoom();
    }


    private Handler mHandler = new Handler();

    /**
     * Joins the room, then swaps the answer screen for the call views.
     */
    private void accept() {
        enterRoom();
        answer_layout.setVisibility(View.GONE);
        avchat_surface_layout.setVisibility(View.VISIBLE);
        avchat_video_layout.setVisibility(View.VISIBLE);
        initSmallSurfaceView(SharePreferenceUtil.getId());
        // The chronometer starts 200 ms later, on mHandler rather than on the message handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                time.start();
            }
        }, 200);
        // The bottom controls start visible and hide after 5 seconds, the same as when the large
        // view is tapped.
        bottomRoot.setVisibility(View.VISIBLE);
        handler.removeMessages(AvChatActivity.MESSAGE_HIDE_BOTTOM);
        handler.sendEmptyMessageDelayed(AvChatActivity.MESSAGE_HIDE_BOTTOM, 5000);
    }

    public void initSmallSurfaceView(String account) {
        this.smallAccount = account;
        smallSizePreviewFrameLayout.setVisibility(View.VISIBLE);
        // bringToFront keeps the draggable small preview above the large remote view.
        smallSizePreviewFrameLayout.bringToFront();
    }

    private TextView gulistring;

    private void findSurfaceView() {
        // The init flags make both lookups run at most once. The views need root, set after
        // setContentView.
        if (surfaceInit) {
            return;
        }
        View viewRoot = root.findViewById(R.id.avchat_surface_layout);
        if (viewRoot != null) {
            smallSizePreviewFrameLayout = viewRoot.findViewById(R.id.small_size_preview_layout);
            smallSizePreviewLayout = viewRoot.findViewById(R.id.small_size_preview);
            smallSizePreviewCoverImg = viewRoot.findViewById(R.id.smallSizePreviewCoverImg);
            // The small frame can be dragged, and taps on the large view bring the controls back.
            smallSizePreviewFrameLayout.setOnTouchListener(smallPreviewTouchListener);
            largeSizePreviewLayout = viewRoot.findViewById(R.id.large_size_preview);
            largeSizePreviewCoverLayout = viewRoot.findViewById(R.id.notificationLayout);
            largeSizePreviewLayout.setOnTouchListener(largePreviewTouchListener);
            surfaceInit = true;
        }
    }

    private void findVideoViews() {
        if (videoInit) {
            return;
        }

        View videoRoot = root.findViewById(R.id.avchat_video_layout);
        time = root.findViewById(R.id.time);
        gulistring = root.findViewById(R.id.gulistring);
        bottomRoot = videoRoot.findViewById(R.id.avchat_video_bottom_control);
        View switchCameraImg = bottomRoot.findViewById(R.id.avchat_switch_camera);
        // Starts in the OFF state. Both toggle directions call back into onClick.
        switchCameraToggle = new ToggleView(switchCameraImg, ToggleState.OFF, this);
        hangUpImg = bottomRoot.findViewById(R.id.avchat_video_logout);
        hangUpImg.setOnClickListener(this);
        videoInit = true;
    }


    /**
     * lastX/lastY hold the raw down point. inX/inY hold the finger's offset inside the small
     * frame, so the frame keeps its grip point while dragged.
     */
    private int lastX;
    private int lastY;
    private int inX;
    private int inY;
    private View.OnTouchListener smallPreviewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = rawX;
                    lastY = rawY;

                    int[] location = new int[2];
                    smallSizePreviewFrameLayout.getLocationOnScreen(location);

                    // For example, a touch at raw x 500 on a frame whose left edge is at 420 gives
                    // inX 80.
                    inX = rawX - location[0];
                    inY = rawY - location[1];

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Uses the larger of the horizontal and vertical distances from the down
                    // point, compared against TOUCH_SLOP.
                    int dx = Math.max(Math.abs(lastX - rawX), Math.abs(lastY - rawY));
                    if (dx < TOUCH_SLOP) {
                        break;
                    }

                    if (paddingRect == null) {
                        // Created lazily on the first real move, giving margins of 10 dp left and
                        // right, 20 dp top and 70 dp bottom.
                        paddingRect = new Rect(ScreenUtil.dip2px(10), ScreenUtil.dip2px(20), ScreenUtil.dip2px(10), ScreenUtil.dip2px(70));
                    }

                    // Clamps the new left edge between the left and right margins. With
                    // screenWidth 1080, width 300 and right margin 30, a touchLeft of 900 gives
                    // 900+300 ≥ 1050, so left becomes 750.
                    int touchLeft = rawX - inX;

                    int left = 0;

                    if (touchLeft <= paddingRect.left) {
                        left = paddingRect.left;
                    } else if (touchLeft + v.getWidth() >= ScreenUtil.screenWidth - paddingRect.right) {
                        left = ScreenUtil.screenWidth - v.getWidth() - paddingRect.right;
                    } else {
                        left = touchLeft;
                    }

                    // The same clamp applies vertically, and the larger bottom margin keeps the
                    // frame off the bottom area of the screen.
                    int touchTop = rawY - inY;
                    int top = 0;
                    if (touchTop <= paddingRect.top) {
                        top = paddingRect.top;
                    } else if (touchTop + v.getHeight() >= ScreenUtil.screenHeight - paddingRect.bottom) {
                        top = ScreenUtil.screenHeight - v.getHeight() - paddingRect.bottom;
                    } else {
                        top = touchTop;
                    }
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
                    // NO_GRAVITY makes the margins count from the top-left corner, so
                    // leftMargin/topMargin place the frame exactly.
                    params.gravity = Gravity.NO_GRAVITY;
                    params.leftMargin = left;
                    params.topMargin = top;
                    v.setLayoutParams(params);
                    break;
            }
            // Returning true consumes every event, so the frame gets the whole gesture, including
            // ACTION_MOVE.
            return true;
        }
    };
    private View.OnTouchListener largePreviewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int downX = (int) event.getRawX();
            int downY = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Every touch-down on the remote view shows the controls again and restarts
                    // their 5-second hide timer.
                    bottomRoot.setVisibility(View.VISIBLE);
                    handler.removeMessages(AvChatActivity.MESSAGE_HIDE_BOTTOM);
                    handler.sendEmptyMessageDelayed(AvChatActivity.MESSAGE_HIDE_BOTTOM, 5000);
                    break;
            }
            return true;
        }
    };

    @Override
    protected void onResume() {
        Log.e("dhjj", "onResume");
        // The fix runs before super.onResume.
        surfaceViewFixBefore43(smallSizePreviewLayout, largeSizePreviewLayout);
        super.onResume();
    }

    private void surfaceViewFixBefore43(ViewGroup smallSizePreviewLayout, ViewGroup largeSizePreviewLayout) {
        // The fix applies only on API 18 and below. It removes and re-adds the first child of each
        // preview container, so that child is reattached when the screen resumes.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        if (largeSizePreviewLayout.getChildCount() > 0) {
            View child = largeSizePreviewLayout.getChildAt(0);
            largeSizePreviewLayout.removeView(child);
            largeSizePreviewLayout.addView(child);
        }

        if (smallSizePreviewLayout.getChildCount() > 0) {
            View child = smallSizePreviewLayout.getChildAt(0);
            smallSizePreviewLayout.removeView(child);
            smallSizePreviewLayout.addView(child);
        }
    }

    @Override
    public void finish() {
        Log.e("dhjj", "finish");
        super.finish();
    }

    @Override
    protected void onPause() {
        Log.e("dhjj", "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.e("dhjj", "onStop");
        super.onStop();
    }

    @Override
    protected void onStart() {
        Log.e("dhjj", "onStart");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy path, including the early exits in onCreate. Each step checks for
        // null or is wrapped in try, because setup may have stopped early.
        handler.removeMessages(MESSAGE_TIMEOUT);
        try {
            // On the early-exit paths this receiver was never registered, and unregistering it
            // throws, which the catch absorbs.
            unregisterReceiver(hangUpReceiver);
        } catch (Exception e) {

        }
        Log.e("dhjj", "onDestroy");
        if (time != null) {
            time.stop();
        }
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        isRunning = false;
        try {
            AVChatSoundPlayer.instance().stop();
        } catch (Exception e) {

        }
        try {
            // keyguardLock is still null on the early-exit paths, so this throws and is caught.
            keyguardLock.reenableKeyguard();
        } catch (Exception e) {

        }
        try {
            // After doHangUp this returns at once through isReleasedVideo. After a reject or
            // timeout it sends command 3 and leaves the room.
            releaseVideo();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void toggleOn(View v) {
        // Both toggle directions take the same path, so each tap on the camera toggle switches the
        // camera once.
        onClick(v);
    }

    @Override
    public void toggleOff(View v) {
        onClick(v);
    }

    @Override
    public void toggleDisable(View v) {

    }

    @Override
    public void onBackPressed() {
    }
}
