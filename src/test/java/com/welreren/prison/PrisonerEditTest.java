/*
 * Drives RegActivity2's prisoner-detail editing end to end under Robolectric and checks what the
 * AppTest server ends up storing for one user. Each test logs in, opens the editor either from the
 * intent an earlier screen started or with an "edit" extra, and waits for the asynchronous loads
 * before touching the form. It then clicks through the pickers, the reason dialog and the
 * re-review confirmation in the order the app shows them. Results are read back as toasts and as
 * the server user's pname, pid, aid and perid fields.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.activity.RegActivity2;
import com.welreren.prison.activity.RegActivityChoosePrisoner;
import com.welreren.prison.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J13: editing the prisoner ("远方亲人") details. */
public class PrisonerEditTest extends AppTest {

    /**
     * All four tests read and change this user's server record; the prefilled name and prison they
     * expect belong to it.
     */
    private static final String PHONE = "13800000004";

    /** Prefilled from 16; reason 1 looks the prisoner up (68), two match, the chosen one is saved (25). */
    @Test
    public void changePrisoner() {
        logIn(PHONE);
        Activity main = profile();
        // Clicking pedit only records a start request; started(RegActivity2.class) fetches that
        // intent so the editor is built the way the app launches it.
        main.findViewById(R.id.pedit).performClick();
        Activity reg2 = prefilled(Robolectric.buildActivity(RegActivity2.class, started(RegActivity2.class)).setup().get());
        assertEquals("张伟", text(reg2, R.id.name_edit));
        // Joining the four picker texts lets one assertion check province, city, prison and area
        // together.
        assertEquals("广东省 广州市 广东省第一监狱 一监区", text(reg2, R.id.edit_province) + " " + text(reg2, R.id.edit_city)
                + " " + text(reg2, R.id.edit_prison) + " " + text(reg2, R.id.edit_area));
        ((TextView) reg2.findViewById(R.id.name_edit)).setText("王磊");
        // Because the name changed, saving raises the reason dialog instead of saving at once.
        reg2.findViewById(R.id.reg_btn).performClick();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择修改远方亲人的原因", shadowOf(reason).getTitle().toString());
        // clickOnItem only marks the choice; the positive button is what commits it.
        shadowOf(reason).clickOnItem(1);
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        confirm("信息修改后，需要重新申请审核");

        // The same intent is kept so receiveResult can match the request that reg2 made.
        Intent chooseIntent = started(RegActivityChoosePrisoner.class);
        Activity choose = Robolectric.buildActivity(RegActivityChoosePrisoner.class, chooseIntent).setup().get();
        ListView list = choose.findViewById(R.id.message_list);
        // Item 1 is the second of the two matches, which is why perid P0004 is expected below.
        shadowOf(list).performItemClick(1);
        choose.findViewById(R.id.reg_btn).performClick();
        // The chooser is never really returned to reg2 by the framework, so its result code and
        // intent are handed over by hand; reg2 saves on receiving them.
        shadowOf(reg2).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        // The save is asynchronous and reg2 finishes only after it, so the toast and server checks
        // must come after this wait.
        waitFor(reg2::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JsonObject user = server.user(PHONE);
        assertEquals("王磊", user.get("pname").getAsString());
        assertEquals("P0004", user.get("perid").getAsString());
    }

    /** An empty name is refused; reason 0 saves name, prison and area (71) and keeps the stored perid. */
    @Test
    public void correctionKeepsPerid() {
        logIn(PHONE);
        // A stored prison and area other than the first picker entries, so picking item 0 visibly
        // changes pid and aid to the 1 and 11 asserted below.
        server.user(PHONE).addProperty("pid", "2");
        server.user(PHONE).addProperty("aid", "21");
        // Opened directly with the edit extra rather than through the profile tab.
        Activity reg2 = prefilled(Robolectric.buildActivity(RegActivity2.class, new Intent().putExtra("edit", true)).setup().get());
        TextView name = reg2.findViewById(R.id.name_edit);
        name.setText("");
        reg2.findViewById(R.id.reg_btn).performClick();
        // The refusal toast is awaited rather than asserted at once, and nothing reaches the
        // server.
        waitFor(() -> "请输入服刑人员姓名".equals(ShadowToast.getTextOfLatestToast()));
        name.setText("张卫");
        // The province stays as stored; city, prison and area are each re-picked as item 0, each
        // picker showing its own list dialog.
        reg2.findViewById(R.id.edit_city).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        reg2.findViewById(R.id.edit_prison).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        reg2.findViewById(R.id.edit_area).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        reg2.findViewById(R.id.reg_btn).performClick();
        // No item is clicked, so the reason dialog is accepted with whatever it has selected; the
        // assertions expect the correction path.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        confirm("信息修改后，需要重新申请审核");
        waitFor(reg2::isFinishing);
        JsonObject user = server.user(PHONE);
        // An unchanged P0001 shows this path leaves the stored perid alone while pid and aid
        // follow the pickers.
        assertEquals("张卫 1 11 P0001", user.get("pname").getAsString() + " " + user.get("pid").getAsString() + " "
                + user.get("aid").getAsString() + " " + user.get("perid").getAsString());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    /** MainActivity's duplicate-prisoner notice (69) opens the editor without the reason dialog; a unique match is saved at once. */
    @Test
    public void duplicateNotice() {
        logIn(PHONE);
        // This name with an empty perid sets up the state MainActivity reports as a duplicate
        // prisoner.
        server.user(PHONE).addProperty("pname", "王磊");
        server.user(PHONE).addProperty("perid", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Confirming the notice is what starts RegActivity2, fetched next with started().
        confirm("由于远方亲人信息出现重复，请重新确认信息");
        Activity reg2 = prefilled(Robolectric.buildActivity(RegActivity2.class, started(RegActivity2.class)).setup().get());
        ((TextView) reg2.findViewById(R.id.name_edit)).setText("李强");
        // No reason dialog appears on this path, so the save click alone leads to the lookup and,
        // with one match, the save.
        reg2.findViewById(R.id.reg_btn).performClick();
        waitFor(reg2::isFinishing);
        assertEquals("P0002", server.user(PHONE).get("perid").getAsString());
    }

    /** Without the user (16 refused) nothing is changed or saved, whatever the pickers hold. */
    @Test
    public void noUserNoSave() {
        logIn(PHONE);
        // A stale token makes the user fetch fail, which the re-login toast below confirms.
        SharePreferenceUtil.setAuthToken("stale");
        Activity reg2 = Robolectric.buildActivity(RegActivity2.class, new Intent().putExtra("edit", true)).setup().get();
        waitFor(() -> "请重新登录!".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) reg2.findViewById(R.id.name_edit)).setText("张卫");
        // Every picker is given a value, so the refusal can only come from the missing user.
        for (int id : new int[]{R.id.edit_province, R.id.edit_city, R.id.edit_prison, R.id.edit_area}) {
            reg2.findViewById(id).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        reg2.findViewById(R.id.reg_btn).performClick();
        waitFor(() -> "未获取到用户信息".equals(ShadowToast.getTextOfLatestToast()));
        // The stored name is still the original one.
        assertEquals("张伟", server.user(PHONE).get("pname").getAsString());
    }

    /** Waits until 6 and 16 have filled the form. */
    private static Activity prefilled(Activity reg2) {
        // A non-empty name serves as the sign that the form has been filled; the empty-name test
        // clears it only after this returns.
        waitFor(() -> ((TextView) reg2.findViewById(R.id.name_edit)).length() > 0);
        return reg2;
    }
}
