/*
 * Covers the arrears screen QianFeiActivity and the WeChat Pay result relay. ordered gives a user
 * 30 in arrears, opens the screen with the intent MainActivity's check would send, and makes a
 * first order. wxPayResult then delivers a WeChat answer through the entry activity, which passes
 * it on to the arrears screen. The screen closes only when the server has the order marked paid; a
 * cancel, a failure or an unpaid success leaves it open, and a later tap first checks the old
 * order and makes a new one if it is still unpaid.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.activity.QianFeiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J31 the WeChat Pay relay and J32 arrears (QianFeiActivity). */
public class PayTest extends AppTest {

    private static final String PHONE = "13800000032";

    /** The arrears screen as MainActivity's check opens it, with its first order made. */
    private QianFeiActivity ordered() {
        logIn(PHONE);
        // The arrears amount is set on the server record before the screen opens.
        server.user(PHONE).addProperty("qianfei", 30);
        // The intent copies what MainActivity sends; arrearsPaid checks that real intent through
        // started.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QianFeiActivity.class)
                .putExtra("message", "您的账户已欠费,欠费金额:30.0元。").putExtra("money", 30f);
        QianFeiActivity fee = Robolectric.buildActivity(QianFeiActivity.class, intent).setup().get();
        order(fee);
        return fee;
    }

    @Test
    public void arrearsPaid() throws Exception {
        logIn(PHONE);
        server.user(PHONE).addProperty("qianfei", 30);
        // Building MainActivity runs its fee check, which starts the arrears screen that started
        // then picks up.
        Robolectric.buildActivity(MainActivity.class).setup();
        QianFeiActivity fee = Robolectric.buildActivity(QianFeiActivity.class, started(QianFeiActivity.class)).setup().get();
        // The screen appends its own sentence to the message it was given.
        assertEquals("您的账户已欠费,欠费金额:30.0元。为了不影响您和远方亲人的视频通话,请及时缴费。",
                ((TextView) fee.findViewById(R.id.content)).getText().toString());

        order(fee);
        server.markPaid(server.lastOrderId());
        wxPayResult(BaseResp.ErrCode.ERR_OK);
        waitFor(fee::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(fee).getResultCode());
        // Paying the order clears the arrears on the server to 0.
        assertEquals(0, server.user(PHONE).get("qianfei").getAsFloat(), 0);
    }

    @Test
    public void payResultRelayed() throws Exception {
        QianFeiActivity fee = ordered();
        Activity entry = wxPayResult(BaseResp.ErrCode.ERR_USER_CANCEL);
        // The entry activity finishes as soon as it has relayed the answer.
        assertTrue(entry.isFinishing());
        waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        wxPayResult(BaseResp.ErrCode.ERR_COMM);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // Neither a cancel nor a failure closes the arrears screen.
        assertFalse(fee.isFinishing());
    }

    @Test
    public void unpaidOrderKeepsArrearsOpen() throws Exception {
        QianFeiActivity fee = ordered();
        String first = server.lastOrderId();
        // The order check asked on the pay result has its own progress dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        wxPayResult(BaseResp.ErrCode.ERR_OK);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        // A success answer with the order still unpaid only shows the syncing toast.
        assertEquals("支付成功,正在同步订单状态", ShadowToast.getTextOfLatestToast());
        assertFalse(fee.isFinishing());

        // Tapping again checks the order first; still unpaid, it orders anew.
        fee.findViewById(R.id.reg_btn).performClick();
        // A new value in the private orderId field shows a fresh order was made after the old one
        // was found unpaid.
        waitFor(() -> !first.equals(ReflectionHelpers.getField(fee, "orderId")));
        assertFalse(fee.isFinishing());
        server.markPaid(server.lastOrderId());
        // With the newest order marked paid, the next tap finds it paid and closes the screen.
        fee.findViewById(R.id.reg_btn).performClick();
        waitFor(fee::isFinishing);
    }
}
