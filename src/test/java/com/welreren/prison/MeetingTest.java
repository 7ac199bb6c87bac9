/*
 * Follows one meeting application on MeetingActivity while the server changes its state. submit
 * sends an application through the confirm screen and reads its id from the user record, and open
 * shows it and waits for the review notice. poll moves the main looper ten seconds so the screen's
 * next status request runs. The server side moves the application through approval, rejection,
 * finishing or cancelling, and each test checks how the screen's title, text and button follow.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.welreren.prison.activity.ConfimZhengceActivity;
import com.welreren.prison.activity.ImageListActivity;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.activity.MeetingActivity;
import com.welreren.prison.dto.DMeeting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** J17 following an application on MeetingActivity while the prison side moves it. */
public class MeetingTest extends AppTest {

    private static final String PHONE = "13800000021";

    /** Submits an application through the last apply screen; returns its id. */
    private String submit() {
        // The confirm screen is given an empty DMeeting, and its submit button alone is enough to
        // create the application.
        ConfimZhengceActivity confirm = Robolectric.buildActivity(ConfimZhengceActivity.class,
                new Intent().putExtra("meet", new DMeeting())).setup().get();
        confirm.findViewById(R.id.reg_btn).performClick();
        // lastMeetingId stays empty until the submission reaches the server, so the id is read
        // only after it changes.
        waitFor(() -> !server.user(PHONE).get("lastMeetingId").getAsString().isEmpty());
        return server.user(PHONE).get("lastMeetingId").getAsString();
    }

    /** MeetingActivity on this application, in review with its notice shown. */
    private MeetingActivity open(String id) {
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, new Intent().putExtra("id", id)).setup().get();
        // Waiting for the review notice makes sure the first status has loaded before the test
        // changes anything on the server.
        waitFor(() -> text(meeting, R.id.content2).equals("审核期间请保持电话畅通"));
        return meeting;
    }

    /** The next poll, 10 s later. */
    private static void poll() {
        // Idling the main looper for ten seconds runs every message due in that time, including
        // the delayed status request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void followFromTheTabUntilTheMeetingIsOver() {
        logIn(PHONE);
        String id = submit();
        MainActivity main = videoTab();
        // Once an application exists, the tab's apply button offers to show the result instead of
        // applying.
        assertEquals("查看申请结果", text(main, R.id.apply_btn));
        main.findViewById(R.id.apply_btn).performClick();
        MeetingActivity meeting = next(MeetingActivity.class);
        waitFor(() -> text(meeting, R.id.main_title_text).equals("审核中..."));
        waitFor(() -> text(meeting, R.id.content2).equals("审核期间请保持电话畅通"));
        assertEquals("撤销申请", text(meeting, R.id.reg_text));

        server.approveMeeting(id);
        poll();
        waitFor(() -> text(meeting, R.id.main_title_text).equals("审核通过,请耐心等待..."));
        assertEquals("未接听次数:0", text(meeting, R.id.missCount));
        assertEquals("选择背景图片", text(meeting, R.id.reg_text));
        waitFor(() -> text(meeting, R.id.content).startsWith("审核通过后"));
        // In the approved state the button opens the image list for choosing a background.
        meeting.findViewById(R.id.reg_btn).performClick();
        assertEquals(ImageListActivity.class.getName(), shadowOf(meeting).getNextStartedActivity().getComponent().getClassName());

        // Setting the type to finish on the server record ends the meeting, and the next poll
        // closes the screen.
        server.meeting(id).addProperty("type", "finish");
        poll();
        waitFor(meeting::isFinishing);
    }

    @Test
    public void rejectionIsShownAndAcknowledged() {
        logIn(PHONE);
        String id = submit();
        MeetingActivity meeting = open(id);
        server.rejectMeeting(id, "证明材料不清晰");
        poll();
        waitFor(() -> text(meeting, R.id.main_title_text).equals("审核失败"));
        assertEquals("证明材料不清晰", text(meeting, R.id.content));
        assertEquals(View.GONE, meeting.findViewById(R.id.reg_btn).getVisibility());
        // After showing the rejection, the app reports it back and the server record's type
        // becomes rejectfinish.
        waitFor(() -> server.meeting(id).get("type").getAsString().equals("rejectfinish"));
    }

    /** A status that comes once the screen is paused queues no further poll. */
    @Test
    public void pausedScreenStopsPolling() {
        logIn(PHONE);
        String id = submit();
        // The screen is paused right after setup, so its first status arrives while paused.
        ActivityController<MeetingActivity> c = Robolectric.buildActivity(MeetingActivity.class, new Intent().putExtra("id", id)).setup().pause();
        waitFor(() -> text(c.get(), R.id.main_title_text).equals("审核中..."));
        // Message 1 on the handler is the queued next poll; none may be waiting after a status
        // that arrived while paused.
        assertFalse(((Handler) ReflectionHelpers.getField(c.get(), "mHandler")).hasMessages(1));
    }

    @Test
    public void cancelWhileInReview() {
        logIn(PHONE);
        String id = submit();
        MeetingActivity meeting = open(id);
        meeting.findViewById(R.id.reg_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认撤销申请?", shadowOf(confirm).getMessage().toString());
        // Confirming the dialog cancels the application on the server, whose type becomes chexiao,
        // and closes the screen.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(meeting::isFinishing);
        assertEquals("chexiao", server.meeting(id).get("type").getAsString());
    }

    /** Without Jizhong an approved application is completed by the user. */
    @Test
    public void completeWithoutJizhong() {
        logIn(PHONE);
        // The prison and area are changed and the tab opened before submitting, so that prison's
        // settings are stored when the application is shown.
        server.user(PHONE).addProperty("pid", "2");
        server.user(PHONE).addProperty("aid", "21");
        videoTab();
        String id = submit();
        server.approveMeeting(id);
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> text(meeting, R.id.main_title_text).equals("审核通过,请耐心等待..."));
        assertEquals("完成", text(meeting, R.id.reg_text));
        meeting.findViewById(R.id.reg_btn).performClick();
        waitFor(meeting::isFinishing);
        assertEquals("finish", server.meeting(id).get("type").getAsString());
    }
}
