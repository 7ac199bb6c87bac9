/*
 * Drives the video-meeting tab: a status panel of text lines, a list of past records, an apply
 * button and a pay button. updateVideo fetches ACTION_VIDEO on every onStart, stores it in video,
 * and from it sets line texts and colours, the records list and the apply button's text and
 * enabled state. Pressing apply either opens the last meeting or runs a fee check; a fee that must
 * be paid first goes through FeiActivity, and request code 101 returning RESULT_OK resumes at
 * trueVideo. trueVideo picks the meeting route from two stored flags. The onClick handlers read
 * video, so they rely on updateVideo having succeeded first.
 */
package com.welreren.prison.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welreren.prison.R;
import com.welreren.prison.activity.ChooseFamilyActivity;
import com.welreren.prison.activity.FeiActivity;
import com.welreren.prison.activity.MeetingActivity;
import com.welreren.prison.activity.PInfoActivity;
import com.welreren.prison.activity.PrisonDayActivity;
import com.welreren.prison.activity.ServerActivity;
import com.welreren.prison.activity.SifaActivity;
import com.welreren.prison.adapter.UserRecordAdapter;
import com.welreren.prison.dto.DMeeting;
import com.welreren.prison.dto.fei.DCheckFei;
import com.welreren.prison.dto.user.DUserRecord;
import com.welreren.prison.dto.user.DVideo;
import com.welreren.prison.util.JsonAction;
import com.welreren.prison.util.JsonCallBack;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.SharePreferenceUtil;
import com.welreren.prison.util.ToastUtil;

import java.util.ArrayList;

public class VideoFragment extends Fragment implements View.OnClickListener
{
    private TextView apply_btn;
    private View pay_btn;
    private TextView line1, line1ex, line2, line3, line4;
    private View line4_layout;
    private ListView listView;
    private UserRecordAdapter userRecordAdapter;
    /**
     * Backs the adapter; updateVideo replaces the reference with the server's list and hands the
     * new list to the adapter, so the initial empty list only serves until the first load.
     */
    private ArrayList<DUserRecord> dUserRecords = new ArrayList<>();
    /**
     * Latest ACTION_VIDEO response; the apply button reads its last meeting id to decide between
     * viewing a result and starting a new application.
     */
    private DVideo video;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_video, null);

        line1 = view.findViewById(R.id.line1);
        line1ex = view.findViewById(R.id.line1ex);
        line2 = view.findViewById(R.id.line2);
        line3 = view.findViewById(R.id.line3);
        line4 = view.findViewById(R.id.line4);

        apply_btn = view.findViewById(R.id.apply_btn);
        apply_btn.setOnClickListener(this);
        pay_btn = view.findViewById(R.id.pay_btn);
        pay_btn.setOnClickListener(this);

        // Only when getJizhong is true does line1ex get underlined and clickable, opening
        // PrisonDayActivity; otherwise taps on it do nothing.
        if (SharePreferenceUtil.getJizhong())
        {
            line1ex.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            line1ex.setOnClickListener(this);
        }

        line4_layout = view.findViewById(R.id.line4_layout);

        listView = view.findViewById(R.id.message_list);
        userRecordAdapter = new UserRecordAdapter(getActivity(), dUserRecords);
        listView.setAdapter(userRecordAdapter);
        return view;
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Reloads on every onStart, so status and records refresh after returning from payment or
        // meeting screens.
        updateVideo();
    }

    private void updateVideo()
    {
        Net.get(false, JsonAction.ACTION_VIDEO, getActivity(), new JsonCallBack()
        {
            @Override
            public void onSuccess(Object responseObject)
            {
                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            video = (DVideo) responseObject;
                            // setList plus notifyDataSetChanged make the list redraw with the new
                            // records; the field is updated too so both point to the same list.
                            dUserRecords = video.getRecords();
                            userRecordAdapter.setList(dUserRecords);
                            userRecordAdapter.notifyDataSetChanged();

                            line1.setText(video.getLine1());
                            line1ex.setText(video.getLine1ex());

                            // Colour is chosen by content: text containing the character 非 turns
                            // orange (#dd7337), anything else turns green.
                            if (video.getLine1ex().contains("非"))
                            {
                                line1ex.setTextColor(Color.parseColor("#dd7337"));
                            }
                            else
                            {
                                line1ex.setTextColor(Color.GREEN);
                            }

                            line2.setText(video.getLine2());
                            line3.setText(video.getLine3());
                            // Only an exact match of the text 已满 turns line3 red; "已满".equals also
                            // copes with a null line3, which gives green.
                            if ("已满".equals(video.getLine3()))
                            {
                                line3.setTextColor(Color.RED);
                            }
                            else
                            {
                                line3.setTextColor(Color.GREEN);
                            }


                            // The account-status row is shown only when the response asks for it;
                            // inside it, an unpaid account shows the stopped-service text and
                            // reveals the pay button.
                            if (video.isShowLine4())
                            {
                                line4_layout.setVisibility(View.VISIBLE);
                                if (video.isPay())
                                {
                                    line4.setText("账户状态:正常服务");
                                    pay_btn.setVisibility(View.GONE);
                                }
                                else
                                {
                                    line4.setText("账户状态:停止服务");
                                    pay_btn.setVisibility(View.VISIBLE);
                                }
                            }
                            else
                            {
                                line4_layout.setVisibility(View.GONE);
                            }

                            //BtnText
                            if (TextUtils.isEmpty(video.getLastMeetingId()))
                            {
                                // No last meeting id (null or empty, per TextUtils.isEmpty) means
                                // a new application: the button follows isCanApply, and its text
                                // depends on getJizhong, appending the stored getUsed value in
                                // that case.
                                if (SharePreferenceUtil.getJizhong())
                                {
                                    apply_btn.setEnabled(video.isCanApply());
                                    apply_btn.setText("申请" + SharePreferenceUtil.getUsed());
                                }
                                else
                                {
                                    apply_btn.setEnabled(video.isCanApply());
                                    apply_btn.setText("申请资料审核");
                                }
                            }
                            else
                            {
                                // With a previous meeting the button is always enabled and opens
                                // that meeting's result, whatever isCanApply says.
                                apply_btn.setEnabled(true);
                                apply_btn.setText("查看申请结果");
                            }
                        }
                    });
                }
            }
        }, DVideo.class, null, null);
    }

    /**
     * Chooses how to apply from two stored flags: both true asks the user in a dialog, one true
     * goes straight to that route, neither shows a toast. The phone route reached from the dialog
     * opens PInfoActivity, while the phone-only route opens ChooseFamilyActivity with a new
     * DMeeting.
     */
    private void trueVideo()
    {
        boolean meetSifa = SharePreferenceUtil.getMeetSifa();
        boolean meetPhone = SharePreferenceUtil.getMeetPhone();
        if (meetSifa && meetPhone)
        {
            new AlertDialog.Builder(getActivity())
                    .setTitle("请选择会见方式")
                    .setItems(new String[]{"手机端申请", "司法所申请"}, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // which is the chosen item index: 0 is the phone option and 1 the
                            // judicial-office option, matching the array order above.
                            if (which == 0)
                            {
                                Intent intent = new Intent(getActivity(), PInfoActivity.class);
                                startActivity(intent);
                            }
                            else
                            {
                                Intent intent = new Intent(getActivity(), SifaActivity.class);
                                startActivity(intent);
                            }
                        }
                    })
                    .show();
        }
        else if (meetSifa)
        {
            Intent intent = new Intent(getActivity(), SifaActivity.class);
            startActivity(intent);
        }
        else if (meetPhone)
        {
            // A freshly constructed DMeeting is passed as "meet", so ChooseFamilyActivity starts
            // from an empty meeting object.
            DMeeting meeting = new DMeeting();
            Intent intent = new Intent(getActivity(), ChooseFamilyActivity.class);
            intent.putExtra("meet", meeting);
            startActivity(intent);
        }
        else
        {
            ToastUtil.showMessage("您所申请的会见单位不支持会见");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 101 matches the code used when starting FeiActivity; only a RESULT_OK return continues
        // to trueVideo, so a cancelled payment ends the flow here.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK)
        {
            trueVideo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.apply_btn:
            {
                // Same empty-id test as the button text, so the action always matches the label
                // set in updateVideo.
                if (TextUtils.isEmpty(video.getLastMeetingId()))
                {
                    Net.get(true, JsonAction.ACTION_CHECK_VIDEO_FEI, getActivity(), new JsonCallBack()
                    {
                        @Override
                        public void onSuccess(Object responseObject)
                        {
                            // A fragment that was left before the answer came opens nothing.
                            if (getActivity() == null)
                            {
                                return;
                            }
                            DCheckFei fei = (DCheckFei) responseObject;
                            // An error answer only shows its message; otherwise isPay decides
                            // whether a fee screen comes before trueVideo or trueVideo runs at
                            // once.
                            if (fei.isError())
                            {
                                ToastUtil.showMessage(fei.getMessage());
                            }
                            else
                            {
                                if (fei.isPay())
                                {
                                    Intent intent = new Intent(getActivity(), FeiActivity.class);
                                    intent.putExtra("message", fei.getMessage());
                                    intent.putExtra("money", fei.getMoney());
                                    // Started for a result so that onActivityResult can resume the
                                    // application after payment.
                                    startActivityForResult(intent, 101);
                                }
                                else
                                {
                                    trueVideo();
                                }
                            }
                        }
                    }, DCheckFei.class, null, null);
                }
                else
                {
                    Intent intent = new Intent(getActivity(), MeetingActivity.class);
                    // The stored last meeting id is passed as "id" so MeetingActivity shows that
                    // application's result.
                    intent.putExtra("id", video.getLastMeetingId());
                    startActivity(intent);
                }
            }
            break;
            case R.id.pay_btn:
            {
                startActivity(new Intent(getActivity(), ServerActivity.class));
            }
            break;
            case R.id.line1ex:
            {
                // Reachable only when onCreateView attached this listener, which happens just when
                // getJizhong is true.
                startActivity(new Intent(getActivity(), PrisonDayActivity.class));
            }
            break;
        }
    }
}
