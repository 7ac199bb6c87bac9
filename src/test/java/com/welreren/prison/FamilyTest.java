/*
 * Covers family members from FamilyActivity through the registration chain and back. The chain
 * runs RegActivityFamilyPhone, RegActivity3, RegActivity4, RegActivity5 and the real-name check in
 * ShimingFamilyActivity, each built from the intent the previous screen started. Results are
 * checked both on the list and in the user's family array on the test server. addMember walks the
 * whole chain with photos and recognised card fields. editMember and deleteMember instead seed a
 * member directly with addMemberOnServer and start from the list. A successful save is expected to
 * finish every earlier screen of the chain.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welreren.prison.activity.FamilyActivity;
import com.welreren.prison.activity.QianFeiActivity;
import com.welreren.prison.activity.RegActivity3;
import com.welreren.prison.activity.RegActivity4;
import com.welreren.prison.activity.RegActivity5;
import com.welreren.prison.activity.RegActivityFamilyPhone;
import com.welreren.prison.activity.ShimingFamilyActivity;
import com.welreren.prison.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** J14: family members ("其他亲人"): list, add, edit, delete. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // ID-card crop and RegActivity5's thumbnails decode real images
public class FamilyTest extends AppTest {

    private static final String PHONE = "13800000005";
    /**
     * A phone distinct from the account's, so the SMS code is issued and looked up for the member.
     */
    private static final String MEMBER = "13900000005";

    /** Phone and SMS code, ID card with OCR, head and relation, proof, real-name check (55), save (28), listed. */
    @Test
    public void addMember() throws Exception {
        logIn(PHONE);
        Activity main = profile();
        main.findViewById(R.id.oedit).performClick();
        ActivityController<FamilyActivity> family = Robolectric.buildActivity(FamilyActivity.class, started(FamilyActivity.class)).setup();
        // add1 shows once the list has loaded with no member in the first slot; clicking it
        // earlier would act on an unloaded screen.
        waitFor(() -> family.get().findViewById(R.id.add1).getVisibility() == View.VISIBLE);
        family.get().findViewById(R.id.add1).performClick();

        Activity phone = Robolectric.buildActivity(RegActivityFamilyPhone.class, started(RegActivityFamilyPhone.class)).setup().get();
        ((TextView) phone.findViewById(R.id.phone_edit)).setText(MEMBER);
        phone.findViewById(R.id.reg_send_btn).performClick();
        // The code is read only after the send succeeded, so the server has already issued it.
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) phone.findViewById(R.id.code_edit)).setText(server.smsCode(MEMBER));
        phone.findViewById(R.id.reg_btn).performClick();

        Activity reg3 = Robolectric.buildActivity(RegActivity3.class, started(RegActivity3.class)).setup().get();
        // Photos are taken only once a recognition token is stored, since the card fields come
        // back from recognition.
        waitFor(() -> !SharePreferenceUtil.getBaiduToken().isEmpty());
        // The map gives the fields recognition returns for this front-side picture; card_edit
        // fills from the ID number.
        takePhoto(reg3, reg3.findViewById(R.id.card_zheng), Map.of("姓名", "赵刚", "性别", "男", "民族", "汉",
                "出生", "19850305", "住址", "广东省广州市越秀区中山五路3号", "公民身份号码", "440104198503051234"));
        waitFor(() -> ((TextView) reg3.findViewById(R.id.card_edit)).length() > 0);
        // The back side's expiry value makes the screen tick card_long, which the saved member
        // later carries as cardLong true.
        takePhoto(reg3, reg3.findViewById(R.id.card_fan), Map.of("签发机关", "广州市公安局越秀分局", "签发日期", "20150601", "失效日期", "长期"));
        waitFor(() -> ((CheckBox) reg3.findViewById(R.id.card_long)).isChecked());
        reg3.findViewById(R.id.reg_btn).performClick();

        Activity reg4 = Robolectric.buildActivity(RegActivity4.class, started(RegActivity4.class)).setup().get();
        // An empty map means no recognised fields; head_text hides once the head picture is set.
        takePhoto(reg4, reg4.findViewById(R.id.head), Map.of());
        waitFor(() -> reg4.findViewById(R.id.head_text).getVisibility() == View.GONE);
        reg4.findViewById(R.id.edit_relationType).performClick();
        // Item indexes pick the relation type and relation; the list check below expects these
        // choices to give 哥哥.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        reg4.findViewById(R.id.edit_relation).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        reg4.findViewById(R.id.reg_btn).performClick();

        Activity reg5 = Robolectric.buildActivity(RegActivity5.class, started(RegActivity5.class)).setup().get();
        LinearLayout images = reg5.findViewById(R.id.imageLayout);
        takePhoto(reg5, images.getChildAt(0).findViewById(R.id.image1), Map.of());
        // The first proof slot's image1 gets the tag 0 once its picture is in place; saving before
        // that would send no proof.
        waitFor(() -> Integer.valueOf(0).equals(images.getChildAt(0).findViewById(R.id.image1).getTag()));
        reg5.findViewById(R.id.reg_btn).performClick();

        verified(reg5, ShimingFamilyActivity.class, "实名认证成功");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.isFinishing() && reg3.isFinishing() && reg4.isFinishing());

        // Pausing and resuming makes the list load again and show the saved member.
        family.pause().resume();
        waitFor(() -> "赵刚".equals(((TextView) family.get().findViewById(R.id.name1)).getText().toString()));
        assertEquals("哥哥", ((TextView) family.get().findViewById(R.id.r1)).getText().toString());
        JsonObject member = server.user(PHONE).getAsJsonArray("family").get(0).getAsJsonObject();
        // Joining phone, card, cardLong and proof count into one string shows every field in a
        // single failure message.
        assertEquals(MEMBER + " 440104198503051234 true 1", member.get("phone").getAsString() + " " + member.get("card").getAsString()
                + " " + member.get("cardLong").getAsBoolean() + " " + member.getAsJsonArray("otherimages").size());
    }

    /** Editing keeps the head, so after the confirm the member is saved (28) without a new check. */
    @Test
    public void editMember() {
        logIn(PHONE);
        JsonObject member = addMemberOnServer();
        Activity family = Robolectric.buildActivity(FamilyActivity.class).setup().get();
        waitFor(() -> ((TextView) family.findViewById(R.id.name1)).length() > 0);
        family.findViewById(R.id.edit1).performClick();
        Activity reg4 = Robolectric.buildActivity(RegActivity4.class, started(RegActivity4.class)).setup().get();
        reg4.findViewById(R.id.edit_relation).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        reg4.findViewById(R.id.reg_btn).performClick();
        Activity reg5 = Robolectric.buildActivity(RegActivity5.class, started(RegActivity5.class)).setup().get();
        reg5.findViewById(R.id.reg_btn).performClick();
        // Editing asks for confirmation that the changes need a new review before saving.
        confirm("信息修改后，需要重新申请审核");
        waitFor(reg5::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The seeded JsonObject is compared, so this passes only if the save updates that same
        // object in the server's array.
        assertEquals("弟弟", member.get("relation").getAsString());
    }

    /** Delete asks first; with arrears (56) QianFeiActivity opens and nothing is deleted; without, it is deleted (29). */
    @Test
    public void deleteMember() {
        logIn(PHONE);
        addMemberOnServer();
        // Arrears of 20 block the delete: QianFeiActivity opens with the amount, and the family
        // array keeps its one member.
        server.user(PHONE).addProperty("qianfei", 20);
        ActivityController<FamilyActivity> family = Robolectric.buildActivity(FamilyActivity.class).setup();
        waitFor(() -> ((TextView) family.get().findViewById(R.id.name1)).length() > 0);
        delete(family.get());
        Intent qianfei = started(QianFeiActivity.class);
        assertEquals("您的账户已欠费,欠费金额:20.0,缴纳欠费后才可以删除此信息", qianfei.getStringExtra("message"));
        assertEquals(1, server.user(PHONE).getAsJsonArray("family").size());

        // With arrears back to 0 the same delete goes through, and add1 returns because the slot
        // is empty.
        server.user(PHONE).addProperty("qianfei", 0);
        delete(family.get());
        waitFor(() -> family.get().findViewById(R.id.add1).getVisibility() == View.VISIBLE);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.user(PHONE).getAsJsonArray("family").size());
    }

    /**
     * Checks the confirm dialog's title before pressing its positive button.
     */
    private static void delete(Activity family) {
        family.findViewById(R.id.delete1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A member as an earlier add stored it. */
    private JsonObject addMemberOnServer() {
        // Head image and first proof are copied from the user's own record, so they point at files
        // the server already holds.
        JsonObject user = server.user(PHONE);
        JsonObject member = new JsonObject();
        member.addProperty("id", "900");
        member.addProperty("name", "赵刚");
        member.addProperty("card", "440104198503051234");
        member.addProperty("headimage", user.get("headimage").getAsString());
        member.addProperty("relationType", "兄弟姐妹");
        member.addProperty("relation", "哥哥");
        JsonArray proofs = new JsonArray();
        proofs.add(user.getAsJsonArray("otherimages").get(0));
        member.add("otherimages", proofs);
        user.getAsJsonArray("family").add(member);
        return member;
    }
}
