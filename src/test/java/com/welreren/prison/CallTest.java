/*
 * Drives the incoming video call screen end to end against the test server and the shared
 * TRTCCloud instance. Each test logs a user in and has the server place a call. It then takes
 * AvChatActivity through answering, rejecting, timing out or a call the prison withdraws. It
 * checks the ringer, the views, and the exact ordered list of command ids the TRTCCloud recorded.
 * freshProcess resets the static MyApplication sets and that list before every test, because both
 * outlive a single test in the same process.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.welreren.prison.activity.AvChatActivity;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.util.AVChatSoundPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** J21: the incoming video call and the IM log-in it rests on. */
public class CallTest extends AppTest {

    private static final String PHONE = "13800000021";

    /**
     * The process-wide TRTCCloud; its sentCmdIds list is the record every test compares against.
     */
    private TRTCCloud trtc;

    /** What a fresh app process starts with: no call used, none hung up, nothing sent. */
    @Before
    public void freshProcess() {
        // These static sets survive between tests. A call marked used or hung up in an earlier
        // test would otherwise suppress or close the call in the next one.
        MyApplication.USEMESSAGEs.clear();
        MyApplication.HANGUPIDs.clear();
        trtc = TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication());
        // sentCmdIds accumulates on the shared instance, so it is emptied here for each test's
        // Arrays.asList comparison to start from nothing.
        trtc.sentCmdIds.clear();
    }

    /** The prison calls; MainActivity's start opens the call screen from its poll. */
    private ActivityController<AvChatActivity> incomingCall() {
        // The call is placed before MainActivity is built so that its start-up poll finds it; this
        // needs a logged-in user.
        server.placeCall(PHONE);
        Robolectric.buildActivity(MainActivity.class).setup();
        // started(...) supplies the intent MainActivity fired, so the call screen is built with
        // the same extras the app chose.
        return Robolectric.buildActivity(AvChatActivity.class, started(AvChatActivity.class)).setup();
    }

    /** The device's default ringtone, a one-second sound. */
    private static void ringtone() {
        // ShadowMediaPlayer only prepares data sources it has media info for. Registering the
        // default ringtone URI with a 1000 ms duration and no preparation delay lets the ringer
        // start playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static MediaPlayer ringer() {
        // Reads the private player field of the sound player singleton; it is null once ringing
        // has stopped and the player is gone.
        return ReflectionHelpers.getField(AVChatSoundPlayer.instance(), "player");
    }

    @Test
    public void callAnsweredAndHungUp() {
        logIn(PHONE);
        ringtone();
        AvChatActivity call = incomingCall().get();
        assertTrue(ringer().isPlaying());
        TextView prison = call.findViewById(R.id.prison_name), text = call.findViewById(R.id.gulistring);
        // The prison name and the encouragement line fill in asynchronously, so both must be
        // non-empty before their text is compared.
        waitFor(() -> prison.length() > 0 && text.length() > 0);
        assertEquals("广东省第一监狱", prison.getText().toString());
        assertEquals("亲人已为您鼓励0次", text.getText().toString());

        call.findViewById(R.id.ok_btn).performClick();
        assertNull(ringer());
        TXCloudVideoView small = call.findViewById(R.id.small_size_preview), large = call.findViewById(R.id.large_size_preview);
        // Starting the local camera adds one preview child to the small view. The remote user
        // entering then adds one to the large view.
        waitFor(() -> small.getChildCount() == 1);
        trtc.remoteUserEnter("prisoner");
        waitFor(() -> large.getChildCount() == 1);
        assertEquals(View.VISIBLE, large.getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.answer_layout).getVisibility());

        call.findViewById(R.id.avchat_switch_camera).performClick();
        // Switching camera must replace the preview, not add a second child.
        assertEquals(1, small.getChildCount());

        call.findViewById(R.id.avchat_video_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定结束通话?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(call::isFinishing);
        // The answered path records 2 then 3, in that order; a rejected or unanswered call records
        // 1 then 3 instead.
        assertEquals(Arrays.asList(2, 3), trtc.sentCmdIds);
    }

    @Test
    public void rejectedOrUnansweredCallSendsRejectAndCloses() {
        logIn(PHONE);
        ActivityController<AvChatActivity> rejected = incomingCall();
        rejected.get().findViewById(R.id.cancel_btn).performClick();
        waitFor(rejected.get()::isFinishing);
        // Destroying the first screen runs its teardown before the next incoming call builds
        // another one.
        rejected.destroy();
        assertEquals(Arrays.asList(1, 3), trtc.sentCmdIds);

        trtc.sentCmdIds.clear();
        ActivityController<AvChatActivity> unanswered = incomingCall();
        // Advancing the main looper by 59 s leaves the screen open, and one more second closes it,
        // so the unanswered timeout falls between 59 s and 60 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(unanswered.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(unanswered.get()::isFinishing);
        unanswered.destroy();
        assertEquals(Arrays.asList(1, 3), trtc.sentCmdIds);
    }

    @Test
    public void usedCallOpensNoSecondCall() {
        logIn(PHONE);
        ActivityController<AvChatActivity> first = incomingCall();
        first.get().findViewById(R.id.cancel_btn).performClick();
        waitFor(first.get()::isFinishing);
        first.destroy();

        // The same message polled again: the 41 request that follows MainActivity's start marks
        // when the poll of 30 has been answered too. The first start's poll and the IM message
        // both opened the call screen; only the screens opened after it was used count.
        waitFor(() -> server.user(PHONE).has("push"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        server.user(PHONE).remove("push");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> server.user(PHONE).has("push"));
        Intent next;
        // Drains every intent started since the clear; any AvChatActivity among them fails the
        // test.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(next.getComponent().getClassName().equals(AvChatActivity.class.getName()));
        }
    }

    /** With the app open, the IM service's room message rings at once; a call the prison withdraws stops, and a later poll of it closes at once. */
    @Test
    public void callRingsWhileOpenAndStopsWhenWithdrawn() {
        logIn(PHONE);
        ringtone();
        videoTab();
        // Waits for IM login status 1, so the room message placed next reaches a logged-in client
        // while the app is open.
        waitFor(() -> V2TIMManager.getInstance().getLoginStatus() == 1);
        String room = server.placeCall(PHONE);
        // No MainActivity is built before this screen, so it comes from the IM message alone.
        ActivityController<AvChatActivity> call = Robolectric.buildActivity(AvChatActivity.class, started(AvChatActivity.class)).setup();
        assertTrue(ringer().isPlaying());

        server.withdrawCall(room);
        waitFor(call.get()::isFinishing);
        assertNull(ringer());
        call.destroy();
        // A fresh MainActivity's poll still launches the withdrawn call; that screen must finish
        // during setup and leave the static isRunning flag false.
        Robolectric.buildActivity(MainActivity.class).setup();
        AvChatActivity polled = Robolectric.buildActivity(AvChatActivity.class, started(AvChatActivity.class)).setup().get();
        assertTrue(polled.isFinishing());
        assertFalse(AvChatActivity.isRunning);
    }

    @Test
    public void imLogInAfterLogInAndOnStart() {
        logIn(PHONE);
        waitFor(() -> V2TIMManager.getInstance().getLoginStatus() == 1);

        // Forces a login status other than 1. The next MainActivity start, given 3 s of looper
        // time, has to log back in by itself.
        ReflectionHelpers.setField(V2TIMManager.getInstance(), "loginStatus", 3);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> V2TIMManager.getInstance().getLoginStatus() == 1);
    }
}
