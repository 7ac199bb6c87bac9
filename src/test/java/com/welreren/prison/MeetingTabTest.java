/*
 * Covers the video meeting tab and the meeting-days screen. Each test logs in, optionally moves
 * the user to another prison or area on the server, and opens the tab. It then checks the status
 * lines, the call record list and the apply button, or follows the days link. Server changes made
 * after the tab is shown take effect only when the tab is built again by switching away and back.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.activity.PrisonDayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J15 the meeting tab, J20 the meeting days. */
public class MeetingTabTest extends AppTest {

    @Test
    public void tabShowsStatusRecordsAndApplyButton() {
        logIn("13800000001");
        // The placed call becomes the first record, shown as not connected with a duration of
        // 0:00.
        server.placeCall("13800000001");
        MainActivity main = videoTab();

        assertEquals("远方亲人:张伟  一监区", text(main, R.id.line1));
        assertEquals("今天是会见日", text(main, R.id.line1ex));
        // The meeting-day line is green on a meeting day.
        assertEquals(Color.GREEN, ((TextView) main.findViewById(R.id.line1ex)).getCurrentTextColor());
        assertEquals("本月已申请:0次,每月最多4次", text(main, R.id.line2));
        assertEquals("未满", text(main, R.id.line3));
        assertEquals("账户状态:正常服务", text(main, R.id.line4));
        assertEquals(View.GONE, main.findViewById(R.id.pay_btn).getVisibility());
        ListView list = main.findViewById(R.id.message_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张伟", ((TextView) row.findViewById(R.id.pname)).getText().toString());
        assertEquals("未接通", ((TextView) row.findViewById(R.id.connect)).getText().toString());
        assertEquals("0:00", ((TextView) row.findViewById(R.id.time)).getText().toString());
        // The creation time depends on the clock, so only its month-day hour:minute shape is
        // checked.
        assertTrue(((TextView) row.findViewById(R.id.createTime)).getText().toString().matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("申请视频会见", text(main, R.id.apply_btn));
        assertTrue(main.findViewById(R.id.apply_btn).isEnabled());
    }

    /** A prison without Jizhong and family payment: other label, no account line, no days link; no apply once the account is not verified. */
    @Test
    public void prisonSettingsShapeTheTab() {
        logIn("13800000002");
        JsonObject u = server.user("13800000002");
        u.addProperty("pid", "2");
        u.addProperty("aid", "21");
        MainActivity main = videoTab();
        assertEquals("申请资料审核", text(main, R.id.apply_btn));
        assertEquals(View.GONE, main.findViewById(R.id.line4_layout).getVisibility());
        // performClick returns false when no listener is set, which shows the days link is not
        // wired for this prison.
        assertFalse(main.findViewById(R.id.line1ex).performClick());

        u.addProperty("shiming", false);
        main.findViewById(R.id.main_main).performClick();
        // Leaving the tab removes its apply button, so waiting for null proves the tab is gone
        // before it is rebuilt with shiming false.
        waitFor(() -> main.findViewById(R.id.apply_btn) == null);
        main.findViewById(R.id.main_video).performClick();
        waitFor(() -> main.findViewById(R.id.apply_btn) != null && !main.findViewById(R.id.apply_btn).isEnabled());
    }

    /** Leaving the tab before the fee check (44) answers opens nothing. */
    @Test
    public void leftTabOpensNothing() {
        logIn("13800000001");
        MainActivity main = videoTab();
        // The latest dialog is kept so the wait below can tell when a new progress dialog has come
        // and gone.
        Dialog shown = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.apply_btn).performClick();
        main.findViewById(R.id.main_my).performClick();
        // The fee check's dialog has appeared and closed, yet nothing starts because the tab was
        // left first.
        waitFor(() -> ShadowDialog.getLatestDialog() != shown && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void meetingDaysOfTheArea() {
        logIn("13800000003");
        // Area 12 is set before the tab is built, so the days screen reports that area.
        server.user("13800000003").addProperty("aid", "12");
        MainActivity main = videoTab();
        main.findViewById(R.id.line1ex).performClick();
        PrisonDayActivity days = next(PrisonDayActivity.class);
        waitFor(() -> text(days, R.id.area).length() > 0);
        assertEquals("当前远方亲人所在监区：二监区\n请务必确定监区正确\n只有在会见日才可以申请会见", text(days, R.id.area));
        int[] yes = {R.id.area1yes, R.id.area2yes, R.id.area3yes, R.id.area4yes, R.id.area5yes, R.id.area6yes, R.id.area7yes};
        int[] no = {R.id.area1no, R.id.area2no, R.id.area3no, R.id.area4no, R.id.area5no, R.id.area6no, R.id.area7no};
        for (int i = 0; i < 7; i++) {
            // Days 1, 3 and 5 are meeting days; for i = 1 the day is 2, not in "135", so its no
            // view is visible and its yes view gone.
            boolean day = "135".contains("" + (i + 1));
            assertEquals(day ? View.VISIBLE : View.GONE, days.findViewById(yes[i]).getVisibility());
            assertEquals(day ? View.GONE : View.VISIBLE, days.findViewById(no[i]).getVisibility());
        }
    }
}
