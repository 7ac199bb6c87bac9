/*
 * Covers the real-name check screen ShimingActivity, its fee screen ShimingFeiActivity and the
 * edit path through RegActivity3 to 5. The server's live user record is both input and outcome.
 * unverified() logs in and clears the record's shiming flag; shiming() builds MainActivity, then
 * the ShimingActivity it started, and waits for the notice to load. Each test then reads shiming,
 * shimingCi or address back from the same JsonObject to see what the screens changed.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.activity.RegActivity3;
import com.welreren.prison.activity.RegActivity4;
import com.welreren.prison.activity.RegActivity5;
import com.welreren.prison.activity.ShimingActivity;
import com.welreren.prison.activity.ShimingFeiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J11: real-name check of the account holder. */
public class ShimingTest extends AppTest {

    /**
     * One account shared by every test in this class.
     */
    private static final String PHONE = "13800000002";

    /** An account not yet verified is sent to ShimingActivity; agree verifies with a free attempt. */
    @Test
    public void verify() {
        JsonObject user = unverified();
        Activity shiming = shiming();
        // The notice states the free attempts left; 3 here, which the check below reduces.
        assertTrue(((TextView) shiming.findViewById(R.id.content)).getText().toString().contains("您剩余免费实名认证的次数为:3次"));
        shiming.findViewById(R.id.agree_btn).performClick();
        confirm("实名认证成功");
        waitFor(shiming::isFinishing);
        assertTrue(user.get("shiming").getAsBoolean());
        // A successful free check spends one attempt: 3 becomes 2.
        assertEquals(2, user.get("shimingCi").getAsInt());
    }

    /** A failed check shows the server's reason and leaves the screen open. */
    @Test
    public void failureShowsReason() {
        // An empty card on the record makes the server fail the check, and the dialog carries the
        // server's reason.
        unverified().addProperty("card", "");
        Activity shiming = shiming();
        shiming.findViewById(R.id.agree_btn).performClick();
        confirm("实名认证失败,身份信息与头像不符");
        assertFalse(shiming.isFinishing());
    }

    /** With no free attempt left the fee is ordered first; unpaid keeps the fee screen open. */
    @Test
    public void feeWhenNoFreeAttempt() {
        JsonObject user = unverified();
        // No free attempts left sends the agree button to the fee screen instead of the check.
        user.addProperty("shimingCi", 0);
        Activity shiming = shiming();
        shiming.findViewById(R.id.agree_btn).performClick();
        // Kept so the fee screen's result can later be routed back to ShimingActivity under the
        // same request.
        Intent feiIntent = started(ShimingFeiActivity.class);
        Activity fei = Robolectric.buildActivity(ShimingFeiActivity.class, feiIntent).setup().get();
        assertEquals("本次实名认证为收费服务,费用为5.0元.\n收费单位:第三方运营公司（监狱不收取任何费用）.",
                ((TextView) fei.findViewById(R.id.content)).getText().toString());
        order(fei);
        payResult(0);
        // The first payment result arrives while the order is still unpaid: a syncing toast, the
        // fee screen stays open and the account stays unverified.
        waitFor(() -> "支付成功,正在同步订单状态".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fei.isFinishing());
        assertFalse(user.get("shiming").getAsBoolean());

        server.markPaid(server.lastOrderId());
        payResult(0);
        waitFor(fei::isFinishing);
        // Passing the fee screen's result code back is what lets ShimingActivity go on to run the
        // check.
        shadowOf(shiming).receiveResult(feiIntent, shadowOf(fei).getResultCode(), null);
        confirm("实名认证成功");
        assertTrue(user.get("shiming").getAsBoolean());
    }

    /** "修改信息" opens the stored ID data in RegActivity3; the change goes on through RegActivity4 and 5 to the save. */
    @Test
    public void editIdData() {
        JsonObject user = unverified();
        Activity shiming = shiming();
        // The reject button is the "修改信息" entry, and it opens RegActivity3 with the stored data.
        shiming.findViewById(R.id.reject_btn).performClick();
        Activity reg3 = Robolectric.buildActivity(RegActivity3.class, started(RegActivity3.class)).setup().get();
        TextView address = reg3.findViewById(R.id.address_edit);
        // Waits until the stored data is loaded; editing earlier could be overwritten when the
        // load arrives.
        waitFor(() -> address.length() > 0);
        assertEquals("110101198001000002", ((TextView) reg3.findViewById(R.id.card_edit)).getText().toString());
        address.setText("湖南省长沙市岳麓区麓山南路2号");
        reg3.findViewById(R.id.reg_btn).performClick();
        Activity reg4 = Robolectric.buildActivity(RegActivity4.class, started(RegActivity4.class)).setup().get();
        assertEquals("父亲", ((TextView) reg4.findViewById(R.id.edit_relation)).getText().toString());
        reg4.findViewById(R.id.reg_btn).performClick();
        Activity reg5 = Robolectric.buildActivity(RegActivity5.class, started(RegActivity5.class)).setup().get();
        reg5.findViewById(R.id.reg_btn).performClick();
        // The save asks to confirm that the changed data must be reviewed again.
        confirm("信息修改后，需要重新申请审核");
        waitFor(reg5::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saving closes all three edit screens, not only the last.
        assertTrue(reg3.isFinishing() && reg4.isFinishing());
        assertEquals("湖南省长沙市岳麓区麓山南路2号", user.get("address").getAsString());
    }

    /**
     * Returns the server's live record, so changes made by a test take effect on the server and
     * the screens' changes can be read back.
     */
    private JsonObject unverified() {
        logIn(PHONE);
        JsonObject user = server.user(PHONE);
        user.addProperty("shiming", false);
        return user;
    }

    /** The real-name screen that MainActivity opens, with its notice loaded. */
    private Activity shiming() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity shiming = Robolectric.buildActivity(ShimingActivity.class, started(ShimingActivity.class)).setup().get();
        // Non-empty content means the notice has loaded.
        waitFor(() -> ((TextView) shiming.findViewById(R.id.content)).length() > 0);
        return shiming;
    }
}
