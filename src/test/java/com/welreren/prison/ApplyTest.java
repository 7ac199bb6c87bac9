package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welreren.prison.activity.ChooseFamilyActivity;
import com.welreren.prison.activity.ConfimZhengceActivity;
import com.welreren.prison.activity.FeiActivity;
import com.welreren.prison.activity.FuzhuActivity;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.activity.MeetingActivity;
import com.welreren.prison.activity.PInfoActivity;
import com.welreren.prison.dto.DMeeting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import stubserver.PrisonServer;

/** J16 applying for a meeting: fee check, route, prisoner, family, extra material, policy and submit. */
public class ApplyTest extends AppTest {

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The alert dialog with this title once it shows (Net's progress dialogs show in between). */
    private static AlertDialog dialog(String title) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void applyFromTheMeetingTab() throws Exception {
        logIn("13800000011");
        server.addUser("13800000012", "123456");
        JsonObject other = server.user("13800000012");
        MainActivity main = videoTab();

        click(main, R.id.apply_btn);
        shadowOf(dialog("请选择会见方式")).clickOnItem(0);

        PInfoActivity pinfo = next(PInfoActivity.class);
        waitFor(() -> text(pinfo, R.id.edit_area).length() > 0);
        assertEquals("张伟", text(pinfo, R.id.name_edit));
        assertEquals("广东省第一监狱", text(pinfo, R.id.edit_prison));
        assertEquals("一监区", text(pinfo, R.id.edit_area));
        click(pinfo, R.id.reg_btn);

        ChooseFamilyActivity choose = next(ChooseFamilyActivity.class);
        waitFor(() -> ((LinearLayout) choose.findViewById(R.id.imageLayout)).getChildCount() > 0);
        assertEquals("家属0011", text(choose, R.id.name1));
        type(choose, R.id.card_edit, other.get("card").getAsString());
        click(choose, R.id.addcard);
        waitFor(() -> text(choose, R.id.name2).equals("家属0012"));
        click(choose, R.id.layout2);
        assertEquals(View.VISIBLE, choose.findViewById(R.id.check2).getVisibility());
        click(choose, R.id.reg_btn);

        FuzhuActivity fuzhu = next(FuzhuActivity.class);
        type(fuzhu, R.id.content_edit, "请安排周末会见");
        click(fuzhu, R.id.image1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(fuzhu).getNextStartedActivityForResult().intent;
        PrisonServer.writeCardImage(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 64, 48, Map.of());
        shadowOf(fuzhu).receiveResult(camera, Activity.RESULT_OK, null);
        click(fuzhu, R.id.reg_btn);

        ConfimZhengceActivity confirm = next(ConfimZhengceActivity.class);
        waitFor(() -> text(confirm, R.id.content).startsWith("每名服刑人员"));
        click(confirm, R.id.reg_btn);
        MeetingActivity meeting = next(MeetingActivity.class);
        toast("提交成功");
        waitFor(() -> text(meeting, R.id.main_title_text).equals("审核中..."));

        JsonObject m = server.meeting(server.user("13800000011").get("lastMeetingId").getAsString());
        assertEquals("张伟", m.get("pname").getAsString());
        assertEquals("11", m.get("aid").getAsString());
        assertEquals("请安排周末会见", m.get("content").getAsString());
        assertEquals(other.get("id"), m.getAsJsonArray("uids").get(0));
        assertTrue(m.getAsJsonArray("images").get(0).getAsString().startsWith(server.url() + "/files/"));
    }

    /** 44: an error is shown; arrears open FeiActivity, which stays open while the order is unpaid and goes on to the route once paid or free. */
    @Test
    public void feeCheckBeforeTheRoute() {
        logIn("13800000013");
        MainActivity main = videoTab();
        JsonObject u = server.user("13800000013");
        u.addProperty("shiming", false);
        click(main, R.id.apply_btn);
        toast("请先完成实名认证");

        u.addProperty("shiming", true);
        u.addProperty("qianfei", 20);
        click(main, R.id.apply_btn);
        FeiActivity fei = next(FeiActivity.class);
        assertEquals("您的账户已欠费,欠费金额:20.0元\n账户欠费，请缴纳欠费后再使用。", text(fei, R.id.content));
        assertEquals(View.GONE, fei.findViewById(R.id.reject_btn).getVisibility());
        int shown = ShadowDialog.getShownDialogs().size();
        click(fei, R.id.reg_btn);
        // the order (45) and its WeChat Pay parameters (46) answered, each behind Net's progress dialog
        waitFor(() -> ShadowDialog.getShownDialogs().size() == shown + 2 && !ShadowDialog.getLatestDialog().isShowing());
        payResult(0);
        waitFor(() -> ShadowDialog.getShownDialogs().size() == shown + 3 && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(fei.isFinishing());

        server.markPaid(server.lastOrderId());
        payResult(0);
        waitFor(fei::isFinishing);
        shadowOf(main).receiveResult(fei.getIntent(), shadowOf(fei).getResultCode(), null);
        dialog("请选择会见方式").dismiss();

        // an order that costs nothing by the time it is placed answers id "0": settled, on to the route
        u.addProperty("qianfei", 20);
        click(main, R.id.apply_btn);
        FeiActivity free = next(FeiActivity.class);
        u.addProperty("qianfei", 0);
        click(free, R.id.reg_btn);
        toast("购买成功");
        shadowOf(main).receiveResult(free.getIntent(), shadowOf(free).getResultCode(), null);
        dialog("请选择会见方式");
    }

    @Test
    public void prisonerNameAndAreaAreAsked() {
        logIn("13800000014");
        server.user("13800000014").addProperty("aid", "");
        PInfoActivity pinfo = Robolectric.buildActivity(PInfoActivity.class).setup().get();
        waitFor(() -> text(pinfo, R.id.edit_prison).length() > 0);
        type(pinfo, R.id.name_edit, "");
        click(pinfo, R.id.reg_btn);
        toast("请输入姓名");
        type(pinfo, R.id.name_edit, "刘洋");
        click(pinfo, R.id.reg_btn);
        toast("请选择所在区域");

        click(pinfo, R.id.edit_area);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("二监区", text(pinfo, R.id.edit_area));
        click(pinfo, R.id.reg_btn);
        Intent next = shadowOf(pinfo).getNextStartedActivity();
        JsonObject meet = new Gson().toJsonTree(next.getSerializableExtra("meet")).getAsJsonObject();
        assertEquals("刘洋", meet.get("pname").getAsString());
        assertEquals("12", meet.get("aid").getAsString());
    }

    /** Adding a person by ID number: the local checks, then the server's answers. */
    @Test
    public void addingAPersonByIdNumber() {
        logIn("13800000015");
        ChooseFamilyActivity choose = Robolectric.buildActivity(ChooseFamilyActivity.class,
                new Intent().putExtra("meet", new DMeeting())).setup().get();
        waitFor(() -> ((LinearLayout) choose.findViewById(R.id.imageLayout)).getChildCount() > 0);
        String[][] cases = {
                {"", "请输入身份证号"},
                {"1101011980", "身份证号码长度应该为15位或18位"},
                {"11010119800101X234", "18位号码除最后一位外,都应为数字"},
                {"110101199901011234", "沒有找到此家属信息"},
                {server.user("13800000015").get("card").getAsString(), "不能添加自己"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            type(choose, R.id.card_edit, c[0]);
            click(choose, R.id.addcard);
            toast(c[1]);
        }
        assertEquals(1, ((LinearLayout) choose.findViewById(R.id.imageLayout)).getChildCount());
        assertEquals(View.INVISIBLE, choose.findViewById(R.id.layout2).getVisibility());
    }

    /** A prison with phone meetings only and without Jizhong: straight to the family, no ID look-up, someone must be chosen. */
    @Test
    public void phoneOnlyRouteWithoutJizhong() {
        logIn("13800000016");
        JsonObject u = server.user("13800000016");
        u.addProperty("pid", "2");
        u.addProperty("aid", "21");
        u.addProperty("longtime", true);
        JsonObject member = new JsonObject();
        member.addProperty("id", "f1");
        member.addProperty("name", "李四");
        member.addProperty("relation", "兄弟");
        u.getAsJsonArray("family").add(member);
        MainActivity main = videoTab();
        click(main, R.id.apply_btn);

        ChooseFamilyActivity choose = next(ChooseFamilyActivity.class);
        assertEquals(View.GONE, choose.findViewById(R.id.add_card_layout).getVisibility());
        waitFor(() -> ((LinearLayout) choose.findViewById(R.id.imageLayout)).getChildCount() > 0);
        assertEquals("李四", text(choose, R.id.name2));
        click(choose, R.id.reg_btn);
        toast("请选择需要审核的家属");
        click(choose, R.id.layout2);
        click(choose, R.id.reg_btn);
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(FuzhuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("[\"f1\"]", new Gson().toJsonTree(next.getSerializableExtra("meet")).getAsJsonObject().get("fids").toString());
        assertNull(next.getStringExtra("sifaid"));
    }

    /** A refused submit shows the server's text and can be sent again. */
    @Test
    public void refusedSubmitShowsTheServerText() {
        logIn("13800000017");
        Intent intent = new Intent().putExtra("meet", new DMeeting());
        ConfimZhengceActivity first = Robolectric.buildActivity(ConfimZhengceActivity.class, intent).setup().get();
        ConfimZhengceActivity second = Robolectric.buildActivity(ConfimZhengceActivity.class, intent).setup().get();
        click(first, R.id.reg_btn);
        next(MeetingActivity.class);

        for (int i = 1; i <= 2; i++) {
            int shown = ShadowToast.shownToastCount();
            click(second, R.id.reg_btn);
            waitFor(() -> ShadowToast.shownToastCount() > shown);
            assertEquals("您已有正在进行的申请", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
