/*
 * Exercises SVideoActivity's short-video flows against the AppTest server. openSVideo reaches the
 * screen through MainActivity's home tab, optionally with videos the prisoner sent; record answers
 * the camera with a tiny file whose metadata Robolectric is told to report. feeScreen and pay then
 * drive sending, ordering and the WeChat result broadcast. Because uploads, orders and list
 * refreshes are asynchronous, every step waits on a visible result (a toast, a dialog closing, a
 * list count or a server field), and the activity is paused and resumed where the app refreshes on
 * resume.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.activity.SVideoActivity;
import com.welreren.prison.activity.SVideoPlayActivity;
import com.welreren.prison.activity.SVideoReceiveFeiActivity;
import com.welreren.prison.activity.SVideoSendFeiActivity;
import com.welreren.prison.util.Constants;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** Short videos: recorded, paid and sent (J27); received, paid and played (J28). */
public class SVideoTest extends AppTest {

    /**
     * The fee texts and counts expected below come from this user's prison settings.
     */
    private static final String PHONE = "13800000001";

    /** J27: a named recording is kept, processed, uploaded, paid for and sent; its row then shows it sent. */
    @Test
    public void recordAndSend() throws Exception {
        ActivityController<SVideoActivity> c = openSVideo();
        // 75 s of video; the stored min of 2 below shows that a part minute is counted as a whole
        // one.
        record(c, "给爸爸", 75000);
        View row = row(c, R.id.send_list);
        assertEquals("给爸爸", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.sendLayout).getVisibility());

        ActivityController<SVideoSendFeiActivity> fee = feeScreen(c, row);
        assertEquals("功能费：2.0元\n每分钟费用：1.0元\n视频经监狱审核后转交远方亲人。",
                ((TextView) fee.get().findViewById(R.id.content)).getText().toString());
        pay(fee.get(), true);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        // The list refreshes on resume; a sent row hides sendLayout and shows its date.
        c.resume();
        waitFor(() -> row(c, R.id.send_list).findViewById(R.id.sendLayout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row(c, R.id.send_list).findViewById(R.id.date).getVisibility());
        JsonObject sent = server.user(PHONE).getAsJsonArray("sent").get(0).getAsJsonObject();
        assertEquals("给爸爸", sent.get("name").getAsString());
        assertEquals(2, sent.get("min").getAsInt());
    }

    /** Names must be 1 to 20 characters; the camera is not asked otherwise. */
    @Test
    public void videoNameRules() {
        ActivityController<SVideoActivity> c = openSVideo();
        nameVideo(c.get(), "");
        assertEquals("视频名称不能为空", ShadowToast.getTextOfLatestToast());
        // 21 characters, one over the limit.
        nameVideo(c.get(), "一二三四五六七八九十一二三四五六七八九十一");
        assertEquals("视频名称最多20个字符", ShadowToast.getTextOfLatestToast());
        // Neither bad name started the camera.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    /** An unpaid order sends nothing and keeps the fee screen open; leaving it asks first and leaves the video unsent. */
    @Test
    public void unpaidVideoStaysUnsent() throws Exception {
        ActivityController<SVideoActivity> c = openSVideo();
        record(c, "给爸爸", 30000);
        ActivityController<SVideoSendFeiActivity> fee = feeScreen(c, row(c, R.id.send_list));
        // The order is placed but never marked paid, so the check fails and the fee screen stays
        // open.
        pay(fee.get(), false);
        assertFalse(fee.get().isFinishing());
        assertEquals(0, server.user(PHONE).getAsJsonArray("sent").size());

        fee.get().findViewById(R.id.reject_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("短视频尚未发送成功，是否确认退出?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the finish posted by the confirm click.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fee.get().isFinishing());
        c.resume();
        waitFor(() -> true);
        assertEquals(View.VISIBLE, row(c, R.id.send_list).findViewById(R.id.sendLayout).getVisibility());
    }

    /** Processing that fails (the file is gone) closes its dialog and says so. */
    @Test
    public void failedProcessingSaysSo() throws Exception {
        ActivityController<SVideoActivity> c = openSVideo();
        // Deleting the recorded file before sending makes processing fail.
        assertTrue(record(c, "给爸爸", 30000).delete());
        // sendBtn is clicked directly, since no fee screen is expected.
        row(c, R.id.send_list).findViewById(R.id.sendBtn).performClick();
        waitFor(() -> "视频处理失败".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Deleting asks first; a sent video the prisoner watched is cleared from the server on the next refresh. */
    @Test
    public void watchedVideoIsClearedAndDeleteAsks() throws Exception {
        ActivityController<SVideoActivity> c = openSVideo();
        File file = record(c, "给爸爸", 30000);
        ActivityController<SVideoSendFeiActivity> fee = feeScreen(c, row(c, R.id.send_list));
        pay(fee.get(), true);
        c.resume();
        waitFor(() -> row(c, R.id.send_list).findViewById(R.id.sendLayout).getVisibility() == View.GONE);

        // The first delete dialog warns that the video has not been watched; cancelling it must
        // keep the file.
        row(c, R.id.send_list).findViewById(R.id.delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("短视频尚未被观看，删除后，远方亲人将无法观看此视频，文件也将被彻底删除，是否确认继续？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(file.exists());

        // Marking the server entry read and refreshing makes the app clear it from the server and
        // show the read mark.
        server.user(PHONE).getAsJsonArray("sent").get(0).getAsJsonObject().addProperty("read", true);
        c.pause().resume();
        waitFor(() -> server.user(PHONE).getAsJsonArray("sent").size() == 0);
        assertEquals(View.VISIBLE, row(c, R.id.send_list).findViewById(R.id.read).getVisibility());

        row(c, R.id.send_list).findViewById(R.id.delete).performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("此操作将彻底删除文件，是否继续？", shadowOf(ask).getMessage().toString());
        // Resetting the toast log lets the count below prove that the final delete showed no
        // toast.
        ShadowToast.reset();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((ListView) c.get().findViewById(R.id.send_list)).getAdapter().getCount() == 0);
        assertFalse(file.exists());
        // the server entry was already cleared: its delete (82) still answers success
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(e -> e.getClassName().startsWith(Net.class.getName()))));
        // Runs any toast that the answer posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** J28: a video the prisoner sent is paid for, marked read and played to its end; once read it plays at once, until its views are used up. */
    @Test
    public void receiveAndPlay() {
        String url = server.url() + "/files/p1.mp4";
        // A 3 s duration for the URL, so idling 3 s below plays it to the end.
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ActivityController<SVideoActivity> c = openSVideo(url);
        View row = row(c, R.id.receive_list);
        assertEquals("张伟", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // A fresh video shows 3 views and no read mark.
        assertEquals("3", ((TextView) row.findViewById(R.id.count)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.read).getVisibility());

        row.findViewById(R.id.play).performClick();
        Intent feeIntent = shadowOf(c.get()).getNextStartedActivity();
        ActivityController<SVideoReceiveFeiActivity> fee = Robolectric.buildActivity(SVideoReceiveFeiActivity.class, feeIntent).setup();
        TextView content = fee.get().findViewById(R.id.content);
        waitFor(() -> content.length() > 0);
        assertEquals("功能费：1.0元\n每分钟费用：0.5元\n付费后可观看3次。", content.getText().toString());
        pay(fee.get(), true);
        // Recreating before the result checks that a new SVideoActivity instance still starts
        // playback on the fee screen's result.
        c.recreate(); // turned meanwhile
        shadowOf(c.get()).receiveResult(feeIntent, shadowOf(fee.get()).getResultCode(), null);

        Intent playIntent = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(url, playIntent.getStringExtra("path"));
        SVideoPlayActivity play = Robolectric.buildActivity(SVideoPlayActivity.class, playIntent).setup().get();
        // Advances the clock by the reported duration so the player reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("播放完成", ShadowToast.getTextOfLatestToast());
        assertTrue(play.isFinishing());
        JsonObject received = server.user(PHONE).getAsJsonArray("received").get(0).getAsJsonObject();
        waitFor(() -> received.get("read").getAsBoolean());
        // One view used: 3 paid views leave 2.
        assertEquals(2, received.get("lastTime").getAsInt());

        c.pause().resume();
        waitFor(() -> row(c, R.id.receive_list).findViewById(R.id.read).getVisibility() == View.VISIBLE);
        row(c, R.id.receive_list).findViewById(R.id.play).performClick();
        assertEquals(SVideoPlayActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // The second play needs no payment and uses another view.
        waitFor(() -> received.get("lastTime").getAsInt() == 1);

        // the last view: the next tap asks for payment again ("付费后可观看3次")
        row(c, R.id.receive_list).findViewById(R.id.play).performClick();
        assertEquals(SVideoPlayActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // The last view resets read on the server, so after refreshing the count shows 3 again and
        // the next tap opens the fee screen.
        waitFor(() -> !received.get("read").getAsBoolean());
        c.pause().resume();
        waitFor(() -> ((TextView) row(c, R.id.receive_list).findViewById(R.id.count)).getText().toString().equals("3"));
        row(c, R.id.receive_list).findViewById(R.id.play).performClick();
        assertEquals(SVideoReceiveFeiActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** An unread video whose fee is unpaid does not play, and leaving the fee screen plays nothing. */
    @Test
    public void unpaidReceivedVideoDoesNotPlay() {
        ActivityController<SVideoActivity> c = openSVideo(server.url() + "/files/p1.mp4");
        row(c, R.id.receive_list).findViewById(R.id.play).performClick();
        Intent feeIntent = shadowOf(c.get()).getNextStartedActivity();
        ActivityController<SVideoReceiveFeiActivity> fee = Robolectric.buildActivity(SVideoReceiveFeiActivity.class, feeIntent).setup();
        waitFor(() -> ((TextView) fee.get().findViewById(R.id.content)).length() > 0);
        pay(fee.get(), false);
        assertFalse(fee.get().isFinishing());

        fee.get().findViewById(R.id.reject_btn).performClick();
        // The unpaid fee screen's result code is handed back, and no play may start from it.
        shadowOf(c.get()).receiveResult(feeIntent, shadowOf(fee.get()).getResultCode(), null);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertFalse(server.user(PHONE).getAsJsonArray("received").get(0).getAsJsonObject().get("read").getAsBoolean());
    }

    /** From the home tab of a prison with short videos to the short-video screen; the prisoner may have sent videos first. */
    private ActivityController<SVideoActivity> openSVideo(String... received) {
        // Each url becomes one received video before the screen opens, which the list-count wait
        // below relies on.
        loggedIn(PHONE, "123456");
        for (String url : received) {
            server.sendVideo(PHONE, url, 2);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls until the prison's short-video setting is stored.
        waitFor(SharePreferenceUtil::getOpenSVideo);
        // The home tab chose its entries before the prison's settings came; coming back to it shows them.
        main.findViewById(R.id.main_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.main_main).performClick();
        waitFor(() -> main.findViewById(R.id.svideo_layout) != null && main.findViewById(R.id.svideo_layout).isShown());
        // Clears earlier start requests so the next one read is SVideoActivity's.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.image_svideo).performClick();
        ActivityController<SVideoActivity> c = Robolectric.buildActivity(SVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The received list must hold exactly one row per video sent above.
        waitFor(() -> ((ListView) c.get().findViewById(R.id.receive_list)).getAdapter().getCount() == received.length);
        return c;
    }

    private static void nameVideo(Activity activity, String name) {
        activity.findViewById(R.id.record_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the name check and any camera request that the click posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Names a video and answers the camera with a small file of that length. */
    private static File record(ActivityController<SVideoActivity> c, String name, int ms) throws Exception {
        nameVideo(c.get(), name);
        // The camera request is kept to pair it with the result below.
        Intent capture = shadowOf(c.get()).getNextStartedActivity();
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), System.nanoTime() + ".mp4");
        // A few bytes, so the file exists with content; the reported metadata comes from the
        // registrations below, not from these bytes.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // Duration, width and height are registered for this exact path, which is the one the
        // result's Uri points to.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        // Pausing, delivering the result, then resuming follows the real return from the camera,
        // and the resume refreshes the send list.
        c.pause();
        shadowOf(c.get()).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        c.resume();
        waitFor(() -> ((ListView) c.get().findViewById(R.id.send_list)).getAdapter().getCount() > 0);
        return file;
    }

    /** The first row of a list, as shown. */
    private static View row(ActivityController<SVideoActivity> c, int list) {
        ListView view = c.get().findViewById(list);
        // populateItems lays the rows out so getChildAt(0) is not null.
        shadowOf(view).populateItems();
        return view.getChildAt(0);
    }

    /** Sends the row's video: it is processed and uploaded, then the fee screen opens. */
    private static ActivityController<SVideoSendFeiActivity> feeScreen(ActivityController<SVideoActivity> c, View row) {
        row.findViewById(R.id.sendBtn).performClick();
        // The fee screen starts only after processing and upload, so that start is awaited.
        waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
        // Paused as when the fee screen covers it, so a later resume refreshes the list.
        c.pause();
        ActivityController<SVideoSendFeiActivity> fee = Robolectric.buildActivity(SVideoSendFeiActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup();
        waitFor(() -> ((TextView) fee.get().findViewById(R.id.content)).length() > 0);
        return fee;
    }

    /** Orders the fee and comes back from WeChat with "paid"; the billing service has it paid only if asked. Waits for the check. */
    private void pay(Activity fee, boolean paid) {
        Dialog shown = ShadowDialog.getLatestDialog();
        fee.findViewById(R.id.reg_btn).performClick();
        // Waits for the order's progress dialog to appear and close, meaning the order exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != shown && !ShadowDialog.getLatestDialog().isShowing());
        if (paid) {
            // Only lastOrderId is marked, so this must run after the order wait.
            server.markPaid(server.lastOrderId());
        }
        // Restricting the broadcast to the app's package reaches the app's receiver for the WeChat
        // result action.
        fee.sendBroadcast(new Intent(Constants.ACTION_WXPAY_RESULT).setPackage(fee.getPackageName()).putExtra("data", 0));
        // Either the fee screen closes on a confirmed payment, or the sync toast shows with its
        // dialog closed when the check finds it unpaid.
        waitFor(() -> fee.isFinishing() || "支付成功,正在同步订单状态".equals(ShadowToast.getTextOfLatestToast())
                && !ShadowDialog.getLatestDialog().isShowing());
    }
}
