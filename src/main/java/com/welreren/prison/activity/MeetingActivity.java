/*
 * Shows the live status of one meeting application, picked by the "id" intent extra, and lets the
 * user act on it. onResume starts a poll: readData fetches the meeting, redraws the screen for its
 * type and queues the next fetch on mHandler. onPause clears that queue and the resumed flag, so
 * polling stops while the screen is hidden. Statuses that come with an explanatory entry call
 * updateData, which loads the entry named by infoId into the image and text views. The single
 * button's action depends on the type fetched most recently.
 */
package com.welreren.prison.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DInfo;
import com.welreren.prison.dto.DMeeting;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.SharePreferenceUtil;

public class MeetingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView image;
    private TextView content;
    private TextView content2;
    private TextView main_title_text;
    private TextView missCount;
    private View reg_btn;
    private TextView reg_text;

    private static final int READ_MESSAGE = 1;

    private DMeeting dMeeting;
    /**
     * Delay between status polls: 1000 * 10 = 10,000 ms, so while the screen is resumed the
     * meeting is read again ten seconds after each reply.
     */
    private static final long DEDAY_TIME = 1000 * 10l;
    /**
     * Meeting id from the launching intent. onCreate finishes the activity when the id is missing
     * or empty, so every request below carries a non-empty id.
     */
    private String mettingId = "";
    /**
     * Key of the info entry that updateData loads. readData sets it for each status just before
     * calling updateData, and it stays empty until then.
     */
    private String infoId = "";
    /**
     * True between onResume and onPause, so a reply that arrives while the screen is hidden
     * queues no further read.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);
        mettingId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(mettingId)) {
            // Returning right after finish leaves the views unbound, because the activity is
            // closing and needs no screen.
            this.finish();
            return;
        }

        image = findViewById(R.id.image);

        content = findViewById(R.id.content);
        content2 = findViewById(R.id.content2);
        main_title_text = findViewById(R.id.main_title_text);
        missCount = findViewById(R.id.missCount);

        reg_text = findViewById(R.id.reg_text);
        reg_btn = findViewById(R.id.reg_btn);
        reg_btn.setOnClickListener(this);
    }

    /**
     * Fetches the meeting for the stored id and, on the UI thread, stores it in dMeeting, queues
     * the next poll and then branches on getType(). A type that matches no branch changes nothing
     * on screen but still keeps the poll going.
     */
    private void readData() {
        Net.get(false, JsonAction.ACTION_GET_MEETING, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object object) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        dMeeting = (DMeeting) object;

                        // A null reply ends the chain: no next poll is queued, so polling starts
                        // again only at the next onResume.
                        if (dMeeting == null) {
                            return;
                        }

                        // keep polling the status until the rejection has been acknowledged
                        if (resumed && !dMeeting.getType().equals("rejectfinish")) {
                            mHandler.sendEmptyMessageDelayed(READ_MESSAGE, DEDAY_TIME);
                        }
                        // While the application is in review, the button becomes the withdraw
                        // action handled in onClick, the missed-call counter is hidden and the
                        // review entry is loaded.
                        if ("apply".equals(dMeeting.getType())) {//审核中
                            main_title_text.setText("审核中...");
                            infoId = "jiashubidu2";
                            reg_text.setText("撤销申请");
                            reg_btn.setVisibility(View.VISIBLE);
                            missCount.setVisibility(View.INVISIBLE);
                            updateData();
                        } else if ("reject".equals(dMeeting.getType()) || "rejectfinish".equals(dMeeting.getType())) {//审核失败
                            // Both rejection types put the reason from the server into content and
                            // hide the image and the button. No info entry is loaded here, so the
                            // reason stays on screen.
                            main_title_text.setText("审核失败");
                            reg_btn.setVisibility(View.GONE);
                            missCount.setVisibility(View.INVISIBLE);

                            content.setText(dMeeting.getRejectReason());
                            image.setVisibility(View.GONE);
                            // Only the unacknowledged "reject" type sends the acknowledgement, and
                            // its reply is ignored. A rejection read as "rejectfinish" queues no
                            // further poll because of the check above.
                            if ("reject".equals(dMeeting.getType())) {
                                Net.get(false, JsonAction.ACTION_REJECT_FINISH, MeetingActivity.this, new JsonCallBack() {
                                    @Override
                                    public void onSuccess(Object object) {
                                    }
                                }, DResponse.class, dMeeting.getId(), null);
                            }

                        } else if ("notify".equals(dMeeting.getType()) ||
                                "distrib".equals(dMeeting.getType()) || "login".equals(dMeeting.getType()) || "shenhe".equals(dMeeting.getType()) || "calling".equals(dMeeting.getType())) {
                            // In the approved states the title text depends on whether the meeting
                            // carries a sifaid: an empty one gives the plain waiting title, a set
                            // one gives the title with further instructions.
                            if (TextUtils.isEmpty(dMeeting.getSifaid())) {
                                main_title_text.setText("审核通过,请耐心等待...");
                            } else {
                                main_title_text.setText("审核通过,请在司法所等待会见,会见时使用司法所终端设备");
                            }

                            infoId = "shipinjieshao";
                            // The stored getJizhong flag sets this label, and onClick checks the
                            // same flag to choose the matching action: opening the
                            // background-image picker or finishing the meeting.
                            if (SharePreferenceUtil.getJizhong()) {
                                reg_text.setText("选择背景图片");
                            } else {
                                reg_text.setText("完成");
                            }
                            reg_btn.setVisibility(View.VISIBLE);
                            missCount.setVisibility(View.VISIBLE);
                            // The counter shows getMissCount() after its fixed label, and only the
                            // approved branch makes it visible.
                            missCount.setText("未接听次数:" + dMeeting.getMissCount());
                            updateData();
                        } else if ("finish".equals(dMeeting.getType()) || "finishreject".equals(dMeeting.getType())) {//会见已完成
                            // Finished states close the screen. A poll already queued above is
                            // dropped by removeMessages in onPause as the activity leaves.
                            finish();
                        }
                    }
                });
            }
        }, DMeeting.class, mettingId, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before readData so that the first reply is allowed to queue the next poll.
        resumed = true;
        readData();
    }


    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Drops a queued poll. A request already in flight still returns, but resumed is now
        // false, so its reply queues nothing.
        mHandler.removeMessages(READ_MESSAGE);
    }

    /**
     * Created together with the activity on the main thread, so READ_MESSAGE runs readData on that
     * thread. Only READ_MESSAGE is handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case READ_MESSAGE:
                    readData();
                    break;
            }
        }
    };

    /**
     * Loads the info entry named by infoId and fills content with its text. content2 shows the
     * entry's title only for the review entry and is cleared for any other, so moving from review
     * to approved removes the old title.
     */
    private void updateData() {
        Net.get(false, JsonAction.ACTION_GET_INFO, this, new JsonCallBack() {
            @Override
            public void onSuccess(Object object) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        DInfo dInfo = (DInfo) object;

                        if (dInfo == null) {
                            return;
                        }
                        content.setText(dInfo.getContent());

                        if ("jiashubidu2".equals(dInfo.getId())) {
                            content2.setText(dInfo.getTitle());
                        } else {
                            content2.setText("");
                        }

                        // An empty image string hides the view. Any other string is parsed as a
                        // URI and set on the view directly.
                        if (TextUtils.isEmpty(dInfo.getImage())) {
                            image.setVisibility(View.GONE);
                        } else {
                            image.setVisibility(View.VISIBLE);
                            image.setImageURI(Uri.parse(dInfo.getImage()));
                        }
                    }
                });
            }
        }, DInfo.class, infoId, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_btn:
                // Branches on the type fetched most recently. In review, the button withdraws the
                // application after a confirmation dialog. In any other type it is the
                // approved-state button, and its meaning follows getJizhong in the same way as its
                // label did.
                if ("apply".equals(dMeeting.getType())) {
                    new AlertDialog.Builder(this).setMessage("确认撤销申请?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On confirmation the withdraw request is sent for this meeting, and
                            // the screen closes when it succeeds. Cancelling only dismisses the
                            // dialog.
                            Net.get(true, JsonAction.ACTION_CHEXIAO_MEETING, MeetingActivity.this, new JsonCallBack() {
                                @Override
                                public void onSuccess(Object object) {
                                    MeetingActivity.this.finish();
                                }
                            }, DResponse.class, dMeeting.getId(), null);
                        }
                    }).setNegativeButton("取消", null).show();
                } else {
                    if (SharePreferenceUtil.getJizhong()) {
                        // ImageListActivity opens over this screen. This screen then pauses and
                        // stops polling until the user comes back.
                        Intent intent = new Intent(this, ImageListActivity.class);
                        startActivity(intent);
                    } else {
                        // Otherwise the meeting is marked finished on the server, and the screen
                        // closes once that call succeeds.
                        Net.get(false, JsonAction.ACTION_FINISH_MEETING, MeetingActivity.this, new JsonCallBack() {
                            @Override
                            public void onSuccess(Object object) {
                                MeetingActivity.this.finish();
                            }
                        }, DResponse.class, dMeeting.getId(), null);
                    }

                }
                break;

        }
    }
}
