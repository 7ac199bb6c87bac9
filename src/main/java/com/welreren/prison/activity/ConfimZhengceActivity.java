/*
 * Shows a policy text and an optional image fetched from the server, then submits the prepared
 * meeting when the user confirms. The DMeeting and sifaid come from the previous screen, and the
 * screen closes if there is no meeting. Submission puts the meeting to ACTION_ADD_MEETING. On
 * success it opens MeetingActivity for the returned id and broadcasts ACTION_LOGIN_FINISH.
 */
package com.welreren.prison.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreren.prison.R;
import com.welreren.prison.dto.DInfo;
import com.welreren.prison.dto.DMeeting;
import com.welreren.prison.dto.DResponse;
import com.welreren.prison.util.Constants;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.ToastUtil;

public class ConfimZhengceActivity extends LoginClosedActivity implements View.OnClickListener{
    private View reg_btn;
    private ImageView image;
    private TextView content;
    private DMeeting dMeeting;
    private String sifaid = "";
    /**
     * Set before a submission starts and cleared only on failure. Repeated taps therefore send at
     * most one request at a time, and a successful meeting is not sent twice from this screen.
     */
    private boolean is_add = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dMeeting = (DMeeting) getIntent().getSerializableExtra("meet");
        sifaid = getIntent().getStringExtra("sifaid");
        if (dMeeting == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_confim_zhengce);
        image = findViewById(R.id.image);
        content = findViewById(R.id.content);
        reg_btn = findViewById(R.id.reg_btn);
        reg_btn.setOnClickListener(this);
        updateData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    /**
     * Fetches the info record under the fixed key passed as the request parameter. A null reply
     * leaves the text and image unchanged.
     */
    private void updateData() {
        Net.get(false, JsonAction.ACTION_GET_INFO,
                this, new JsonCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DInfo info = (DInfo) o;
                                if (info != null) {
                                    content.setText(info.getContent());
                                    // An empty image value hides the view; otherwise the value is
                                    // parsed as a URI and loaded into it.
                                    if (TextUtils.isEmpty(info.getImage())) {
                                        image.setVisibility(View.GONE);
                                    } else {
                                        image.setVisibility(View.VISIBLE);
                                        image.setImageURI(Uri.parse(info.getImage()));
                                    }
                                }
                            }
                        });
                    }
                },
                DInfo.class, "huijianzhengce", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reg_btn:
                if (is_add)
                    return;
                is_add = true;
                // sifaid is copied into the meeting only at submit time, from the extra read in
                // onCreate.
                dMeeting.setSifaid(sifaid);
                Net.put(true, JsonAction.ACTION_ADD_MEETING, this, dMeeting,
                        new JsonCallBack() {
                            @Override
                            public void onSuccess(Object o) {
                                DResponse res = (DResponse) o;
                                ToastUtil.showMessage("提交成功");
                                Intent intent = new Intent(ConfimZhengceActivity.this,MeetingActivity.class);
                                // The id returned by the server identifies the new meeting on the
                                // next screen.
                                intent.putExtra("id",res.getId());
                                startActivity(intent);
                                // Sent after MeetingActivity has been started. This screen does
                                // not finish itself here.
                                sendBroadcast(new Intent(Constants.ACTION_LOGIN_FINISH));
                            }
                            @Override
                            public void onFail(int code, String msg) {
                                super.onFail(code, msg);
                                // Clears the guard so the user can retry after an error.
                                is_add = false;
                            }
                        },
                        DResponse.class, null);
                break;
        }
    }
}
