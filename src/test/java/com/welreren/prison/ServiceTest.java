/*
 * Drives ServerActivity and the two order screens it launches against the test server: shown end
 * date and remaining days, the refusal to add a family member once the period has ended, and the
 * rule that an order screen closes only after the server marks the order paid. Every purchase goes
 * through pay(). Before waiting for new figures, each test pauses and resumes the ServerActivity
 * controller, relying on the screen to reload its data on resume.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welreren.prison.activity.AddFamilyActivity;
import com.welreren.prison.activity.AddTimeActivity;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.activity.ServerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/** J18 the service period: ServerActivity, ordering more time or one more family member. */
public class ServiceTest extends AppTest {

    /**
     * Zero-padded year, month and day with Chinese unit characters; this is the form compared with
     * server_time.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy年MM月dd日");

    /**
     * Whole days from today to end as text, for comparison with last_day; an end of today plus 365
     * gives "365".
     */
    private static String days(LocalDate end) {
        return "" + ChronoUnit.DAYS.between(LocalDate.now(), end);
    }

    /** Confirms the order on AddTimeActivity / AddFamilyActivity; it stays open while unpaid and closes once the billing service marks it paid. */
    private void pay(AddTimeActivity order) {
        // Recorded first so that the waits below count only dialogs opened by this order.
        int shown = ShadowDialog.getShownDialogs().size();
        order.findViewById(R.id.reg_btn).performClick();
        // the order (20-22) and its WeChat Pay parameters (23) answered, each behind Net's progress dialog
        waitFor(() -> ShadowDialog.getShownDialogs().size() == shown + 2 && !ShadowDialog.getLatestDialog().isShowing());
        // Reports a payment result while the server still holds the order unpaid, so the screen
        // must re-check the order and stay open.
        payResult(0);
        // One more dialog means the status check has run and ended.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == shown + 3 && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(order.isFinishing());

        // Only after the server marks the order paid does a second payment result close the screen
        // with the success toast.
        server.markPaid(server.lastOrderId());
        payResult(0);
        waitFor(order::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renewAnExpiredServiceFromTheMeetingTab() {
        logIn("13800000041");
        // Yesterday, stored as ISO yyyy-MM-dd in the user's "server" property, makes the service
        // expired.
        LocalDate end = LocalDate.now().minusDays(1);
        server.user("13800000041").addProperty("server", end.toString());
        MainActivity main = videoTab();
        assertEquals("账户状态:停止服务", text(main, R.id.line4));
        main.findViewById(R.id.pay_btn).performClick();

        // Robolectric records the intent that pay_btn started without running it, so
        // ServerActivity is built from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<ServerActivity> controller = Robolectric.buildActivity(ServerActivity.class, intent).setup();
        ServerActivity service = controller.get();
        waitFor(() -> text(service, R.id.server_time).equals(end.format(DATE)));
        // A date already past shows 0 remaining days.
        assertEquals("0", text(service, R.id.last_day));
        service.findViewById(R.id.server_add_family).performClick();
        waitFor(() -> "您的服务已到期,请先延长服务期".equals(ShadowToast.getTextOfLatestToast()));

        service.findViewById(R.id.server_add_time).performClick();
        AddTimeActivity time = next(AddTimeActivity.class);
        // The renewal notice repeats the old end date and the 120.0 yuan price.
        assertEquals("服务到期时间:" + end.format(DATE) + "\n延长一年服务期,费用:120.0元", text(time, R.id.content));
        pay(time);

        controller.pause().resume();
        // Renewing an expired service counts from today, not from the old end date: today plus one
        // year.
        LocalDate renewed = LocalDate.now().plusYears(1);
        waitFor(() -> text(service, R.id.server_time).equals(renewed.format(DATE)));
        assertEquals(days(renewed), text(service, R.id.last_day));
    }

    /** While the service runs one more family member can be ordered (20). */
    @Test
    public void oneMoreFamilyMember() {
        logIn("13800000042");
        ActivityController<ServerActivity> controller = Robolectric.buildActivity(ServerActivity.class).setup();
        ServerActivity service = controller.get();
        // Non-empty server_time means the data has loaded, so the click below sees the real member
        // count.
        waitFor(() -> text(service, R.id.server_time).length() > 0);
        service.findViewById(R.id.server_add_family).performClick();
        AddFamilyActivity family = next(AddFamilyActivity.class);
        // AddFamilyActivity is passed to pay(AddTimeActivity), which shows it is a subtype.
        assertEquals("当前服务人数:2\n增加一名家属,费用:30.0元", text(family, R.id.content));
        pay(family);

        // The reload after resume shows one progress dialog; waiting for it to close keeps the
        // next click from reading the old count of 2.
        int shown = ShadowDialog.getShownDialogs().size();
        controller.pause().resume();
        waitFor(() -> ShadowDialog.getShownDialogs().size() == shown + 1 && !ShadowDialog.getLatestDialog().isShowing());
        service.findViewById(R.id.server_add_family).performClick();
        assertEquals("当前服务人数:3\n增加一名家属,费用:30.0元", text(next(AddFamilyActivity.class), R.id.content));
    }

    /** While the service runs a year is added to its end date (21). */
    @Test
    public void oneMoreYearWhileTheServiceRuns() {
        logIn("13800000044");
        // The test expects this user's service to end 365 days from today, and the wait on
        // last_day confirms it.
        LocalDate end = LocalDate.now().plusDays(365);
        ActivityController<ServerActivity> controller = Robolectric.buildActivity(ServerActivity.class).setup();
        ServerActivity service = controller.get();
        waitFor(() -> text(service, R.id.last_day).equals(days(end)));
        service.findViewById(R.id.server_add_time).performClick();
        pay(next(AddTimeActivity.class));
        controller.pause().resume();
        // While the service runs, the year is added to the old end date, giving today plus 365
        // days plus one year.
        waitFor(() -> text(service, R.id.server_time).equals(end.plusYears(1).format(DATE)));
    }

    /** Where the prison pays, ServerActivity closes at once. */
    @Test
    public void prisonPays() {
        logIn("13800000043");
        // With pid "2" the screen finishes right after setup.
        server.user("13800000043").addProperty("pid", "2");
        ServerActivity service = Robolectric.buildActivity(ServerActivity.class).setup().get();
        waitFor(service::isFinishing);
    }
}
