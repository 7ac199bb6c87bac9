/*
 * Tests buying a top-up card from the profile tab: the card list in ChongzhiActivity, then
 * ordering on CardFeiActivity. topUp shows that a successful payment result alone keeps the screen
 * open until the server reports the order paid. A second identical result then closes it and
 * credits the face value plus bonus. freeCard takes the path with no payment at all.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.welreren.prison.activity.CardFeiActivity;
import com.welreren.prison.activity.ChongzhiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J26: top-up with a card from the profile tab. */
public class ChongzhiTest extends AppTest {

    /** Card list, order, unpaid stays open, paid closes and credits the card with its bonus. */
    @Test
    public void topUp() {
        logIn("13800000001");
        Activity main = profile();
        main.findViewById(R.id.chong_btn).performClick();
        Activity list = Robolectric.buildActivity(ChongzhiActivity.class, started(ChongzhiActivity.class)).setup().get();
        ListView cards = list.findViewById(R.id.message_list);
        // The list fills from an asynchronous request; four cards are expected.
        waitFor(() -> cards.getCount() == 4);
        // Without populateItems a Robolectric ListView creates no child views, and getChildAt
        // would return null.
        shadowOf(cards).populateItems();
        assertEquals("100.00元", ((TextView) cards.getChildAt(1).findViewById(R.id.money)).getText().toString());
        cards.getChildAt(1).findViewById(R.id.chong_btn).performClick();

        Activity fei = Robolectric.buildActivity(CardFeiActivity.class, started(CardFeiActivity.class)).setup().get();
        assertEquals("面额：100.0元\n赠送金额：10.0元\n说明：充100元赠送10元", ((TextView) fei.findViewById(R.id.content)).getText().toString());
        order(fei);
        // The order is still unpaid on the server here, so the result only yields a syncing toast
        // and the screen must stay open.
        payResult(0);
        waitFor(() -> "支付成功,正在同步订单状态".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fei.isFinishing());

        server.markPaid(server.lastOrderId());
        payResult(0);
        waitFor(fei::isFinishing);
        // 110 is the 100 face value plus the 10 bonus shown above.
        assertEquals(110, server.user("13800000001").get("money").getAsFloat(), 0);
    }

    /** A free card needs no payment: the order answers "0", "购买成功", the bonus is credited. */
    @Test
    public void freeCard() {
        logIn("13800000001");
        Activity list = Robolectric.buildActivity(ChongzhiActivity.class).setup().get();
        ListView cards = list.findViewById(R.id.message_list);
        waitFor(() -> cards.getCount() == 4);
        shadowOf(cards).populateItems();
        cards.getChildAt(3).findViewById(R.id.chong_btn).performClick();
        // Android 14 refuses a receiver without an export flag to an app of a current target
        list.getApplicationInfo().targetSdkVersion = 34;
        // This property makes Robolectric reject receivers registered without an export flag. It
        // is cleared in finally so no later test inherits the check.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        Activity fei;
        try {
            fei = Robolectric.buildActivity(CardFeiActivity.class, started(CardFeiActivity.class)).setup().get();
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        fei.findViewById(R.id.reg_btn).performClick();
        waitFor(fei::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // Only the free card's credit of 5 reaches the account, and no order id is recorded
        // because nothing was paid.
        assertEquals(5, server.user("13800000001").get("money").getAsFloat(), 0);
        assertNull(server.lastOrderId());
    }
}
