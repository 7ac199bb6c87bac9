/*
 * Covers the background image screens: the list with its tabs, buying free and paid images,
 * switching owned images in and out of use, the detail screen and full view. WeChat Pay is
 * simulated in three steps. installWeChat registers a package so the SDK starts a pay screen,
 * payRequest reads the PayReq back from that started intent, and wechatAnswers sends the broadcast
 * the app receives with the result. Whether an order counts as paid is decided by the server's
 * markPaid, never by the WeChat answer alone.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.welreren.prison.activity.ImageDetailActivity;
import com.welreren.prison.activity.ImageFullActivity;
import com.welreren.prison.activity.ImageListActivity;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J25: background images. */
public class ImageTest extends AppTest {

    private static final String PHONE = "13800000001";

    /** Row i of the list as its adapter shows it, with its buttons. */
    private static View row(ListView rows, int i) {
        // A null convertView makes the adapter build a new row each time, so a row taken before a
        // change does not show it; callers ask for the row again afterwards.
        return rows.getAdapter().getView(i, null, rows);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A WeChat app on the device, so the SDK hands it the pay request (it starts WeChat's pay screen). */
    private static void installWeChat() {
        // The package name and the meta-data naming the pay entry class are what let the SDK treat
        // this package as an installed WeChat.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** Waits for the pay request WeChat gets; answers its prepay id. */
    private static String payRequest() {
        // peek leaves the intent queued while waiting, and the get below then removes it so a
        // later check starts empty.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        PayReq req = new PayReq();
        // The PayReq is rebuilt from the started intent's extras, which is how the prepay id is
        // recovered.
        req.fromBundle(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getExtras());
        return req.prepayId;
    }

    /** What WeChat's answer gives the app (WXPayEntryActivity's broadcast). */
    private static void wechatAnswers(Activity activity, int errCode) {
        // setPackage keeps the broadcast inside this app; the "data" extra carries the error code,
        // 0 for success and -2 for cancel as used below.
        activity.sendBroadcast(new Intent(Constants.ACTION_WXPAY_RESULT).setPackage(activity.getPackageName()).putExtra("data", errCode));
        waitFor(() -> true);
    }

    @Test
    public void buyImages() {
        installWeChat();
        MainActivity main = mainAfterLogIn(PHONE);
        main.findViewById(R.id.image_more).performClick();
        ImageListActivity list = Robolectric.buildActivity(ImageListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.message_list);
        waitFor(() -> rows.getAdapter().getCount() > 0);
        assertEquals("名称:海边日出", text(row(rows, 0), R.id.name));
        list.findViewById(R.id.bg_info).performClick();
        // The info button opens InfoActivity on the fixed page id rather than a news item.
        assertEquals("beijingtupian", shadowOf(list).getNextStartedActivity().getStringExtra("id"));

        // free: bought at once
        list.findViewById(R.id.free).performClick();
        waitFor(() -> rows.getAdapter().getCount() > 0);
        assertEquals("价格:0.0", text(row(rows, 0), R.id.price));
        row(rows, 0).findViewById(R.id.image_buy).performClick();
        // A free image is bought with no pay request, shown only by the success toast.
        waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));

        // paid: an order, handed to WeChat, unpaid until the billing service says so
        list.findViewById(R.id.hot).performClick();
        waitFor(() -> rows.getAdapter().getCount() > 0);
        row(rows, 0).findViewById(R.id.image_buy).performClick();
        // The prepay id handed to WeChat ends with the server's newest order id, which ties the
        // pay request to the order just made.
        assertTrue(payRequest().endsWith(server.lastOrderId()));
        list.findViewById(R.id.my).performClick();
        waitFor(() -> text(list.getWindow().getDecorView(), R.id.unuse).length() > 0);
        // One unused image is the free one bought above; the paid order is not counted because
        // nothing has marked it paid.
        assertEquals("未使用:1张", text(list.getWindow().getDecorView(), R.id.unuse));

        server.markPaid(server.lastOrderId());
        // Switching to another tab and back makes the my tab load its counts again after the
        // server change.
        list.findViewById(R.id.hot).performClick();
        list.findViewById(R.id.my).performClick();
        waitFor(() -> text(list.getWindow().getDecorView(), R.id.unuse).length() > 0);
        // The count goes from 1 to 2 once the paid order is marked paid.
        assertEquals("未使用:2张", text(list.getWindow().getDecorView(), R.id.unuse));
    }

    @Test
    public void toggleUseInMy() {
        mainAfterLogIn(PHONE);
        // Two owned ids are seeded, so the counts move between 0 in use with 2 unused and 1 with 1
        // as the first row is toggled.
        JsonArray owned = new JsonArray();
        owned.add("1");
        owned.add("4");
        server.user(PHONE).add("owned", owned);
        ImageListActivity list = Robolectric.buildActivity(ImageListActivity.class).setup().get();
        list.findViewById(R.id.my).performClick();
        TextView use = list.findViewById(R.id.use), unuse = list.findViewById(R.id.unuse);
        waitFor(() -> use.length() > 0);
        assertEquals("正在使用:0张", use.getText().toString());

        ListView rows = list.findViewById(R.id.message_list);
        row(rows, 0).findViewById(R.id.use_check).performClick();
        waitFor(() -> "正在使用:1张".equals(use.getText().toString()));
        assertEquals("未使用:1张", unuse.getText().toString());
        // The row is fetched again because the view from the click above was built before the
        // toggle.
        ImageView check = row(rows, 0).findViewById(R.id.use_check);
        assertEquals(R.drawable.radio_check, shadowOf(check.getDrawable()).getCreatedFromResId());

        // A second tap on the same row reverses the first, bringing the counts back to 0 in use
        // and 2 unused.
        row(rows, 0).findViewById(R.id.use_check).performClick();
        waitFor(() -> "正在使用:0张".equals(use.getText().toString()));
        assertEquals("未使用:2张", unuse.getText().toString());
    }

    @Test
    public void detailFullViewAndPayment() {
        installWeChat();
        mainAfterLogIn(PHONE);
        ImageListActivity list = Robolectric.buildActivity(ImageListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.message_list);
        waitFor(() -> rows.getAdapter().getCount() > 0);
        row(rows, 0).findViewById(R.id.image_show).performClick();
        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals("名称:海边日出", text(screen, R.id.name));
        assertEquals("热度:210", text(screen, R.id.hot));
        assertEquals("价格:5.0", text(screen, R.id.price));

        detail.findViewById(R.id.full_btn).performClick();
        ImageFullActivity full = Robolectric.buildActivity(ImageFullActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        full.findViewById(R.id.image).performClick();
        // A tap on the full-size image closes that screen.
        assertTrue(full.isFinishing());

        detail.findViewById(R.id.image_buy).performClick();
        payRequest();
        // A cancel answer, code -2, only shows the cancel toast.
        wechatAnswers(detail, -2);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        // A success answer from WeChat does not close the detail while the server still has the
        // order unpaid.
        wechatAnswers(detail, 0);
        waitFor(() -> true);
        assertFalse(detail.isFinishing());

        server.markPaid(server.lastOrderId());
        // The same success answer closes the detail once the server has the order marked paid.
        wechatAnswers(detail, 0);
        waitFor(detail::isFinishing);
    }
}
