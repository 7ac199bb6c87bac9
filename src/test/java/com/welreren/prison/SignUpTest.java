/*
 * Runs sign-up end to end: agreement, phone and password in RegActivity1, the prisoner search in
 * RegActivity2 and its chooser, ID-card data read from photos in RegActivity3, avatar and relation
 * in RegActivity4, and proof images in RegActivity5. It also covers the branch where the card
 * belongs to a relative in an account in arrears, which must first be paid for and then left.
 * toProofStep() carries one sign-up up to RegActivity5 for the two full runs. The rule tests build
 * single steps directly with an empty DSignup. Screens are chained by hand with open(), and
 * receiveResult() hands results back. Photos are drawn by PrisonServer.writeCardImage with the
 * text that card recognition should read.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welreren.prison.activity.LoginActivity;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.activity.RegActivity1;
import com.welreren.prison.activity.RegActivity2;
import com.welreren.prison.activity.RegActivity3;
import com.welreren.prison.activity.RegActivity4;
import com.welreren.prison.activity.RegActivity44;
import com.welreren.prison.activity.RegActivity5;
import com.welreren.prison.activity.RegActivityChoosePrisoner;
import com.welreren.prison.activity.UnsignDeleteActivity;
import com.welreren.prison.activity.UnsignFeiActivity;
import com.welreren.prison.activity.XieyiActivity;
import com.welreren.prison.dto.DSignup;
import com.welreren.prison.util.Net;
import com.welreren.prison.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.PrisonServer;

/**
 * J4 sign-up with J30's photos and ID-card reading, and the rules it rests on. Native graphics: the
 * proof images' thumbnails decode the photos.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest extends AppTest {

    /**
     * Used for sign-up, the SMS code lookup and the final login.
     */
    private static final String PHONE = "13800000001";
    /**
     * Given to the front card photo as the ID number, and in the arrears test placed on the other
     * account's relative.
     */
    private static final String CARD = "44010419900101122X";

    @Test
    public void signUpWithOwnPhotosThenLogIn() throws Exception {
        RegActivity5 reg5 = toProofStep();
        // Submitting before any proof image is refused.
        submit(reg5, "请至少上传一种证明材料");
        addProof(reg5);
        reg5.findViewById(R.id.reg_btn).performClick();
        // The submit succeeds, so the success dialog must follow.
        finishSignUp(reg5);

        // The new record and the stored token must match after sign-up.
        JsonObject user = server.user(PHONE);
        assertEquals(user.get("authToken").getAsString(), SharePreferenceUtil.getAuthToken());
        assertEquals("P0004", user.get("perid").getAsString());
        // The recognized fields are reformatted before saving: 19900101 becomes 1990-01-01 and
        // 20150601 becomes 2015-06-01. "长期" on the back becomes cardLong true. Relation is item 1
        // of the list.
        assertEquals("王芳 女 " + CARD + " 1990-01-01 2015-06-01 true 母亲",
                String.join(" ", text(user, "name"), text(user, "sex"), text(user, "card"), text(user, "birthday"),
                        text(user, "cardStart"), text(user, "cardLong"), text(user, "relation")));
        // Exactly the one proof image added earlier.
        assertEquals(1, user.getAsJsonArray("otherimages").size());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone_edit, PHONE);
        // The password chosen in RegActivity1 logs in at once.
        type(login, R.id.login_password_edit, "abc123");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    /** Registered as a relative in an account in arrears: that account is paid for first, then removed from it. */
    @Test
    public void relativeOfAccountInArrearsPaysThenSignsUp() throws Exception {
        server.addUser("13900000002", "123456");
        JsonObject owner = server.user("13900000002");
        // Arrears of 30 on an account whose family list holds CARD route this sign-up into the
        // payment branch.
        owner.addProperty("qianfei", 30);
        JsonObject relative = new JsonObject();
        relative.addProperty("card", CARD);
        owner.getAsJsonArray("family").add(relative);

        RegActivity5 reg5 = toProofStep();
        addProof(reg5);
        reg5.findViewById(R.id.reg_btn).performClick();
        UnsignFeiActivity fei = open(reg5, UnsignFeiActivity.class);
        // The notice ends with the arrears from the record, formatted as 30.0.
        assertTrue(((TextView) fei.findViewById(R.id.content)).getText().toString().endsWith("欠费金额:30.0元"));
        // Baseline, so the wait counts only the two dialogs this order opens.
        int dialogs = ShadowDialog.getShownDialogs().size();
        fei.findViewById(R.id.reg_btn).performClick();
        // orders (58), then asks for WeChat's payment (59): nothing is paid
        waitFor(() -> ShadowDialog.getShownDialogs().size() == dialogs + 2 && !ShadowDialog.getLatestDialog().isShowing());
        // Unpaid, the fee screen stays open.
        assertFalse(fei.isFinishing());
        server.markPaid(server.lastOrderId());
        // A second tap after the server marks the order paid closes the screen.
        fei.findViewById(R.id.reg_btn).performClick();
        waitFor(fei::isFinishing);
        // Its result lets RegActivity5 go on to the leave-account step.
        shadowOf(reg5).receiveResult(fei.getIntent(), shadowOf(fei).getResultCode(), null);

        UnsignDeleteActivity delete = open(reg5, UnsignDeleteActivity.class);
        delete.findViewById(R.id.agree_btn).performClick();
        // Agreeing removes the relative from the other account; that screen's result lets
        // RegActivity5 finish the sign-up.
        shadowOf(reg5).receiveResult(delete.getIntent(), shadowOf(delete).getResultCode(), null);
        finishSignUp(reg5);
        // The relative entry has gone from the other account's family list.
        assertEquals(0, owner.getAsJsonArray("family").size());
    }

    /** The other account's arrears were paid meanwhile: the order costs nothing (id "0") and sign-up goes on. */
    @Test
    public void arrearsPaidMeanwhileGoesOn() {
        String uid = server.addUser("13900000002", "123456");
        // Extras the fee screen reads: message, money 30f and uid. This fresh account owes nothing
        // on the server, so the order is free.
        Intent intent = new Intent().putExtra("message", "欠费金额:30.0元").putExtra("money", 30f).putExtra("uid", uid);
        UnsignFeiActivity fei = Robolectric.buildActivity(UnsignFeiActivity.class, intent).setup().get();
        fei.findViewById(R.id.reg_btn).performClick();
        waitFor(fei::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // The free order closes the screen with RESULT_OK and no payment step.
        assertEquals(Activity.RESULT_OK, shadowOf(fei).getResultCode());
    }

    @Test
    public void phoneCodeAndPasswordRules() {
        RegActivity1 reg1 = Robolectric.buildActivity(RegActivity1.class).setup().get();
        TextView send = reg1.findViewById(R.id.reg_send_btn);
        send.performClick();
        // Sending a code needs a phone number first.
        waitFor(() -> "请输入手机号码".equals(ShadowToast.getTextOfLatestToast()));
        type(reg1, R.id.phone_edit, PHONE);
        // Checks run in this order: code, matching passwords, then whether a code was requested at
        // all.
        submit(reg1, "请输入验证码");
        type(reg1, R.id.code_edit, "000000");
        type(reg1, R.id.password_edit, "abc123");
        type(reg1, R.id.repassword_edit, "abc124");
        submit(reg1, "两次密码输入不一致");
        type(reg1, R.id.repassword_edit, "abc123");
        submit(reg1, "请先获取验证码");

        send.performClick();
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // After sending, the button counts down from 60 and is disabled.
        assertEquals("60", send.getText().toString());
        assertFalse(send.isEnabled());
        // A code that always differs from the issued one: "000001" if the server sent "000000",
        // otherwise "000000".
        type(reg1, R.id.code_edit, server.smsCode(PHONE).equals("000000") ? "000001" : "000000");
        submit(reg1, "验证码错误");
        // A wrong code starts no next screen.
        assertNull(shadowOf(reg1).getNextStartedActivity());
        // 61 seconds passes the 60-second countdown, so the button is reset and enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void idCardRules() throws Exception {
        // Built with an empty DSignup to walk the card checks one field at a time.
        RegActivity3 reg3 = Robolectric.buildActivity(RegActivity3.class, new Intent().putExtra("signup", new DSignup())).setup().get();
        submit(reg3, "请输入姓名");
        type(reg3, R.id.name_edit, "王芳");
        submit(reg3, "请输入民族");
        type(reg3, R.id.nation_edit, "汉");
        submit(reg3, "请选择出生日期");
        reg3.findViewById(R.id.edit_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 0, 1);
        // Confirming the picker writes the date into edit_birthday as 1990-01-01.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1990-01-01".equals(text(reg3, R.id.edit_birthday)));
        submit(reg3, "请输入住址");
        type(reg3, R.id.address_edit, "广东省广州市越秀区中山五路20号");
        submit(reg3, "请输入身份证号");
        type(reg3, R.id.card_edit, "4401041990010112");
        // The issuing office is checked before the number's format.
        submit(reg3, "请输入发证机关");
        type(reg3, R.id.card_office, "广州市公安局越秀分局");
        // "4401041990010112" has 16 characters, neither 15 nor 18.
        submit(reg3, "身份证号码长度应该为15位或18位");
        type(reg3, R.id.card_edit, "44010490010112X");
        // 15 characters with a letter fail the all-digits rule for 15-digit numbers.
        submit(reg3, "身份证15位号码都应为数字");
        type(reg3, R.id.card_edit, "4401041990010112XX");
        // 18 characters ending in "XX" fail because only the last may be non-digit.
        submit(reg3, "18位号码除最后一位外,都应为数字");
        type(reg3, R.id.card_edit, CARD);
        // With a valid number the validity period is the next requirement.
        submit(reg3, "请选择身份证有效期");
        ((CheckBox) reg3.findViewById(R.id.card_long)).setChecked(true);
        // Long-term validity plus the start date the picker offers by default satisfies the period
        // check.
        reg3.findViewById(R.id.edit_start).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Nothing is left but the card images.
        waitFor(() -> !text(reg3, R.id.edit_start).isEmpty());
        submit(reg3, "请上传身份证图片");

        // a photo that is no ID card is refused
        waitFor(() -> !SharePreferenceUtil.getBaiduToken().isEmpty());
        // Reset so a toast left from earlier cannot satisfy the wait below.
        ShadowToast.reset();
        // An image drawn with no fields is not read as an ID card, so the slot's label stays
        // visible and the submit is still refused.
        takePhoto(reg3, reg3.findViewById(R.id.card_zheng), false);
        waitFor(() -> "请重新上传身份证照片".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, reg3.findViewById(R.id.card_zheng_text).getVisibility());
        submit(reg3, "请上传身份证图片");

        // a recognition that fails (a stale token) is refused the same way, on either side
        SharePreferenceUtil.setBaiduToken("stale");
        for (int side : new int[]{R.id.card_zheng, R.id.card_fan}) {
            ShadowToast.reset();
            // With the stale token, recognition fails, and each side gives the same refusal; the
            // toast is reset each time round.
            takePhoto(reg3, reg3.findViewById(side), false);
            waitFor(() -> "请重新上传身份证照片".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** The relation step of sign-up (RegActivity44) keeps both choices and goes on to the proof images. */
    @Test
    public void relationStepGoesOn() {
        RegActivity44 reg44 = Robolectric.buildActivity(RegActivity44.class, new Intent().putExtra("signup", new DSignup())).setup().get();
        // Item 1 of each list.
        pick(reg44, R.id.edit_relationType, 1);
        pick(reg44, R.id.edit_relation, 1);
        reg44.findViewById(R.id.reg_btn).performClick();
        Intent next = started(reg44);
        assertEquals(RegActivity5.class.getName(), next.getComponent().getClassName());
        // The DSignup extra is turned into JSON through Gson to read its fields.
        JsonObject signup = Net.gson.toJsonTree(next.getSerializableExtra("signup")).getAsJsonObject();
        // Item 1 gives relation type 父母 and relation 母亲.
        assertEquals("父母 母亲", text(signup, "relationType") + " " + text(signup, "relation"));
    }

    /** From the login screen's register button to the proof images, with photos made here. */
    private RegActivity5 toProofStep() throws IOException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.reg_btn).performClick();
        XieyiActivity xieyi = open(login, XieyiActivity.class);
        xieyi.findViewById(R.id.agree_btn).performClick();
        // The agreement screen's result lets LoginActivity start RegActivity1.
        shadowOf(login).receiveResult(xieyi.getIntent(), shadowOf(xieyi).getResultCode(), null);

        RegActivity1 reg1 = open(login, RegActivity1.class);
        type(reg1, R.id.phone_edit, PHONE);
        reg1.findViewById(R.id.reg_send_btn).performClick();
        // Waits until the server has issued a code, which is then typed in.
        waitFor(() -> server.smsCode(PHONE) != null);
        type(reg1, R.id.code_edit, server.smsCode(PHONE));
        type(reg1, R.id.password_edit, "abc123");
        type(reg1, R.id.repassword_edit, "abc123");
        reg1.findViewById(R.id.reg_btn).performClick();

        RegActivity2 reg2 = open(reg1, RegActivity2.class);
        submit(reg2, "请输入服刑人员姓名");
        type(reg2, R.id.name_edit, "王磊");
        // The first item of each picker, each opened once its data arrives.
        pick(reg2, R.id.edit_province, 0);
        pick(reg2, R.id.edit_city, 0);
        pick(reg2, R.id.edit_prison, 0);
        pick(reg2, R.id.edit_area, 0);
        reg2.findViewById(R.id.reg_btn).performClick();

        // two prisoners of that name in that area: the second is the one
        RegActivityChoosePrisoner choose = open(reg2, RegActivityChoosePrisoner.class);
        // Row 1, the second of the two matching prisoners.
        shadowOf((ListView) choose.findViewById(R.id.message_list)).performItemClick(1);
        choose.findViewById(R.id.reg_btn).performClick();

        RegActivity3 reg3 = open(choose, RegActivity3.class);
        // Recognition needs its token, so photos are taken only once it is stored.
        waitFor(() -> !SharePreferenceUtil.getBaiduToken().isEmpty());
        // Front side by camera; these label and value pairs are drawn on the image for recognition
        // to read.
        takePhoto(reg3, reg3.findViewById(R.id.card_zheng), true, "姓名", "王芳", "性别", "女", "民族", "汉",
                "出生", "19900101", "住址", "广东省广州市越秀区中山五路20号", "公民身份号码", CARD);
        waitFor(() -> CARD.equals(((TextView) reg3.findViewById(R.id.card_edit)).getText().toString()));
        // Back side from the album; "长期" as the expiry should tick card_long.
        takePhoto(reg3, reg3.findViewById(R.id.card_fan), false, "签发机关", "广州市公安局越秀分局", "签发日期", "20150601", "失效日期", "长期");
        waitFor(() -> ((CheckBox) reg3.findViewById(R.id.card_long)).isChecked());
        assertEquals("王芳 汉 1990-01-01 2015-06-01", String.join(" ", text(reg3, R.id.name_edit), text(reg3, R.id.nation_edit),
                text(reg3, R.id.edit_birthday), text(reg3, R.id.edit_start)));
        // The sex radio sex_g is set from the recognized sex field.
        assertTrue(((RadioButton) reg3.findViewById(R.id.sex_g)).isChecked());
        reg3.findViewById(R.id.reg_btn).performClick();

        RegActivity4 reg4 = open(reg3, RegActivity4.class);
        // The avatar is required.
        submit(reg4, "请上传头像");
        takePhoto(reg4, reg4.findViewById(R.id.head), true);
        // head_text hides once the avatar is accepted.
        waitFor(() -> reg4.findViewById(R.id.head_text).getVisibility() == View.GONE);
        pick(reg4, R.id.edit_relationType, 1);
        pick(reg4, R.id.edit_relation, 1);
        reg4.findViewById(R.id.reg_btn).performClick();
        return open(reg4, RegActivity5.class);
    }

    private void addProof(RegActivity5 reg5) throws IOException {
        ViewGroup rows = reg5.findViewById(R.id.imageLayout);
        takePhoto(reg5, rows.getChildAt(0).findViewById(R.id.image1), false);
        // The wait ends when the first proof slot's tag is Integer 0.
        waitFor(() -> Integer.valueOf(0).equals(rows.getChildAt(0).findViewById(R.id.image1).getTag()));
    }

    /** Waits for "恭喜您 注册成功", taps "点击登录": the main screen opens and the sign-up screens close. */
    private void finishSignUp(RegActivity5 reg5) {
        // Waits for a dialog with that title; the null check covers the time before any alert
        // exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "恭喜您 注册成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logging in starts MainActivity and finishes the sign-up screen.
        assertEquals(MainActivity.class.getName(), started(reg5).getComponent().getClassName());
        assertTrue(reg5.isFinishing());
    }

    /** Picks the item of the dialog the view opens (once the screen's data is there). */
    private static void pick(Activity activity, int id, int item) {
        // Clicks only while no picker is open, so repeated polls never stack dialogs.
        waitFor(() -> {
            if (!picking()) {
                activity.findViewById(id).performClick();
            }
            return picking();
        });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static boolean picking() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is an AlertDialog, so it is excluded to keep a loading dialog from being
        // taken for the list.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
    }

    /** Taps the photo slot, chooses camera or album and answers that intent with a photo made here. */
    private static void takePhoto(Activity activity, View slot, boolean camera, String... fields) throws IOException {
        slot.performClick();
        // In the source chooser, item 0 is the camera and item 1 the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
        Intent device = shadowOf(activity).getNextStartedActivity();
        File file = camera ? new File(((Uri) device.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : new File(activity.getCacheDir(), "album" + System.nanoTime() + ".png");
        // The camera's output directory may not exist yet.
        file.getParentFile().mkdirs();
        Map<String, String> map = new LinkedHashMap<>();
        // fields come as label and value pairs; an odd count would leave the last label without a
        // value.
        for (int i = 0; i < fields.length; i += 2) {
            map.put(fields[i], fields[i + 1]);
        }
        PrisonServer.writeCardImage(file, 640, 400, map);
        // The camera result carries no data because the file is at EXTRA_OUTPUT; the album result
        // carries the file's URI.
        shadowOf(activity).receiveResult(device, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(file)));
    }

    private static void submit(Activity activity, String toast) {
        // Reset so only a toast raised by this click satisfies the wait.
        ShadowToast.reset();
        activity.findViewById(R.id.reg_btn).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so once one is found it is kept in the
        // array, not fetched again.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent = started(from);
        // The started screen must be the expected class before it is built.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }


    private static String text(JsonObject o, String key) {
        // The field's value as a string.
        return o.get(key).getAsString();
    }
}
