/*
 * Walks SifaActivity: province and city pickers, the office list they produce, and scanning an
 * office's QR code. The scan leads into the application chain PInfoActivity, ChooseFamilyActivity,
 * FuzhuActivity, ConfimZhengceActivity and MeetingActivity, ending in server approval.
 * photograph() draws a QR code (or a blank page) into the PNG the camera intent asked for; native
 * graphics mode lets the app decode it. office() reads the accepted prefix from SifaActivity's own
 * source, so the test follows whatever prefix the screen checks.
 */
package com.welreren.prison;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welreren.prison.activity.ChooseFamilyActivity;
import com.welreren.prison.activity.ConfimZhengceActivity;
import com.welreren.prison.activity.FuzhuActivity;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.activity.MeetingActivity;
import com.welreren.prison.activity.PInfoActivity;
import com.welreren.prison.activity.ScanCodeActivity;
import com.welreren.prison.activity.SifaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J19 judicial offices: the pickers, the office list and the office's QR code, on to an application at the office. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SifaTest extends AppTest {

    /** The address an office's QR code carries: the prefix SifaActivity accepts, read from its source. */
    private static String office() throws Exception {
        // Matches the string literal passed to the first startsWith( call in the source file. The
        // path is relative to the working directory, so the tests run from the module root.
        Matcher prefix = Pattern.compile("startsWith\\(\"([^\"]+)\"\\)").matcher(
                new String(Files.readAllBytes(Paths.get("src/main/java/com/welreren/prison/activity/SifaActivity.java")), UTF_8));
        prefix.find();
        return prefix.group(1);
    }

    /** The photo ScanCodeActivity asked the camera for: this text as a QR code, or a blank page for null. */
    private static void photograph(ScanCodeActivity scan, String text) throws Exception {
        // The camera request was made through startActivityForResult, and its EXTRA_OUTPUT tells
        // where to write the photo.
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        // new BitMatrix(240) is a 240 by 240 matrix with no bits set, so null draws an all-white
        // page.
        BitMatrix code = text == null ? new BitMatrix(240) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Set bits become black pixels and clear bits white.
                bitmap.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Written to the camera's output path, as a real camera would.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with no data intent, because the photo sits at EXTRA_OUTPUT.
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Opens a picker once its data is there and picks the first item. */
    private static void pickFirst(Activity activity, int id) {
        // The click is retried on each poll, because a picker opens only after its data has
        // loaded.
        waitFor(() -> {
            activity.findViewById(id).performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // A list view is present only on an item dialog, which tells the picker apart from
            // other alert dialogs.
            return d != null && d.getListView() != null;
        });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void findAnOfficeAndApplyThroughItsCode() throws Exception {
        logIn("13800000031");
        JsonObject u = server.user("13800000031");
        // pid, aid and pname on the record feed the meeting application later in this test.
        u.addProperty("pid", "3");
        u.addProperty("aid", "31");
        u.addProperty("pname", "赵敏");
        MainActivity main = videoTab();
        main.findViewById(R.id.apply_btn).performClick();

        SifaActivity sifa = next(SifaActivity.class);
        pickFirst(sifa, R.id.edit_province);
        assertEquals("广东省", text(sifa, R.id.edit_province));
        pickFirst(sifa, R.id.edit_city);
        assertEquals("广州市", text(sifa, R.id.edit_city));
        ListView list = sifa.findViewById(R.id.message_list);
        // The chosen city has two offices.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("天河区司法所", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("020-80000001", ((TextView) row.findViewById(R.id.phone)).getText().toString());
        assertEquals("广东省 广州市 天河路100号", ((TextView) row.findViewById(R.id.address)).getText().toString());

        sifa.findViewById(R.id.qr_btn).performClick();
        ScanCodeActivity scan = next(ScanCodeActivity.class);
        // The prefix plus "1" makes office id "1", which appears as the sifaid extra and on the
        // meeting record.
        photograph(scan, office() + "1");
        waitFor(scan::isFinishing);
        // The scan's result is passed back to SifaActivity by hand; Robolectric does not deliver
        // it.
        shadowOf(sifa).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());

        PInfoActivity pinfo = next(PInfoActivity.class);
        assertEquals("1", pinfo.getIntent().getStringExtra("sifaid"));
        waitFor(() -> text(pinfo, R.id.edit_area).equals("三监区"));
        pinfo.findViewById(R.id.reg_btn).performClick();
        ChooseFamilyActivity choose = next(ChooseFamilyActivity.class);
        choose.findViewById(R.id.reg_btn).performClick();
        FuzhuActivity fuzhu = next(FuzhuActivity.class);
        fuzhu.findViewById(R.id.reg_btn).performClick();
        ConfimZhengceActivity confirm = next(ConfimZhengceActivity.class);
        confirm.findViewById(R.id.reg_btn).performClick();
        MeetingActivity meeting = next(MeetingActivity.class);
        // The server records the id of the meeting the application created.
        String id = u.get("lastMeetingId").getAsString();
        assertEquals("1", server.meeting(id).get("sifaid").getAsString());

        waitFor(() -> text(meeting, R.id.main_title_text).equals("审核中..."));
        server.approveMeeting(id);
        // Advances the main looper's clock by 10 seconds so a delayed status request can run after
        // the approval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> text(meeting, R.id.main_title_text).equals("审核通过,请在司法所等待会见,会见时使用司法所终端设备"));
    }

    /** A photo without a code is asked again; a code of anything but an office is refused. */
    @Test
    public void otherCodesAreRefused() throws Exception {
        logIn("13800000032");
        SifaActivity sifa = Robolectric.buildActivity(SifaActivity.class).setup().get();
        sifa.findViewById(R.id.qr_btn).performClick();
        ScanCodeActivity scan = next(ScanCodeActivity.class);
        // A blank photo has no code: a toast asks for a new photo and the scanner stays open.
        photograph(scan, null);
        waitFor(() -> "未识别到二维码,请重新拍照".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scan.isFinishing());

        scan.findViewById(R.id.scan_btn).performClick();
        // A code without the office prefix. The scanner accepts any code and finishes;
        // SifaActivity does the refusing.
        photograph(scan, "http://example.com/scan/sifa/1");
        waitFor(scan::isFinishing);
        shadowOf(sifa).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        waitFor(() -> "二维码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // After refusing, SifaActivity starts the camera again.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(sifa).getNextStartedActivity().getAction());
    }
}
