/*
 * Tests the profile editing flow from RegActivity4 (head photo, relation type and relation)
 * through RegActivity5 (proof images) to the real-name check and the save on the AppTest server.
 * Photos are supplied through takePhoto and the verification answer through verified. Each step
 * waits for asynchronous work, because the next screen or save depends on it. The server user's
 * headimage, otherimages and relation fields are checked afterwards.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welreren.prison.activity.RegActivity4;
import com.welreren.prison.activity.RegActivity5;
import com.welreren.prison.activity.ShimingUserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** J12: editing one's own head photo, relation and proof images from the profile tab. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // RegActivity5 shows local images as thumbnails (ImageDecoder)
public class ProfileEditTest extends AppTest {

    /**
     * The stored head image and relation values these tests expect belong to this phone's server
     * record.
     */
    private static final String PHONE = "13800000003";

    /** New head and a new proof image are uploaded, the changed head is verified (72), then saved (26). */
    @Test
    public void editProfile() throws Exception {
        logIn(PHONE);
        JsonObject user = server.user(PHONE);
        // Kept before editing so a replaced head can be told from the original.
        String oldHead = user.get("headimage").getAsString();
        Activity reg4 = editScreen();
        assertEquals(View.GONE, reg4.findViewById(R.id.head_text).getVisibility());
        assertEquals("父母", ((TextView) reg4.findViewById(R.id.edit_relationType)).getText().toString());
        assertEquals("父亲", ((TextView) reg4.findViewById(R.id.edit_relation)).getText().toString());
        ImageView head = reg4.findViewById(R.id.head);
        takePhoto(reg4, head, Map.of());
        // head_file is private and starts as the stored http URL; it changes to a local path once
        // the new photo is taken, which gates the save click.
        waitFor(() -> !ReflectionHelpers.<String>getField(reg4, "head_file").startsWith("http"));
        reg4.findViewById(R.id.reg_btn).performClick();

        Intent intent5 = started(RegActivity5.class);
        // RegActivity5 is handed the old head URL.
        assertEquals(oldHead, intent5.getStringExtra("oldHead"));
        Activity reg5 = Robolectric.buildActivity(RegActivity5.class, intent5).setup().get();
        LinearLayout images = reg5.findViewById(R.id.imageLayout);
        // The add slot is the first child's image2; a taken photo adds a second child, which the
        // wait below relies on.
        takePhoto(reg5, images.getChildAt(0).findViewById(R.id.image2), Map.of());
        waitFor(() -> images.getChildCount() == 2);
        reg5.findViewById(R.id.reg_btn).performClick();
        confirm("信息修改后，需要重新申请审核");

        // Answers the verification screen with success, which lets the save go ahead.
        verified(reg5, ShimingUserActivity.class, "实名认证成功");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(reg4.isFinishing());
        assertNotEquals(oldHead, user.get("headimage").getAsString());
        // A replaced head is stored as an uploaded file URL on the test server.
        assertTrue(user.get("headimage").getAsString().startsWith(server.url() + "/files/"));
        assertEquals(2, user.getAsJsonArray("otherimages").size());
    }

    /**
     * A new relation type clears the relation ("请选择关系"); a failed head check (result 500)
     * keeps the old head and saves the rest, told per the prison's jizhong (false here).
     */
    @Test
    public void failedHeadCheckKeepsOldHead() throws Exception {
        logIn(PHONE);
        JsonObject user = server.user(PHONE);
        // Another prison and an empty card, so this run follows the other prison's settings.
        user.addProperty("pid", "2");
        user.addProperty("aid", "21");
        user.addProperty("card", "");
        String oldHead = user.get("headimage").getAsString();
        Activity reg4 = editScreen();
        reg4.findViewById(R.id.edit_relationType).performClick();
        // Changing the relation type clears the relation, so the next save is refused until one is
        // picked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        reg4.findViewById(R.id.reg_btn).performClick();
        waitFor(() -> "请选择关系".equals(ShadowToast.getTextOfLatestToast()));
        reg4.findViewById(R.id.edit_relation).performClick();
        // Item 1 of the new list; the server must end with 配偶/妻子.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ImageView head = reg4.findViewById(R.id.head);
        takePhoto(reg4, head, Map.of());
        waitFor(() -> !ReflectionHelpers.<String>getField(reg4, "head_file").startsWith("http"));
        reg4.findViewById(R.id.reg_btn).performClick();
        // No proof image is added this time; the save goes straight to confirmation.
        Activity reg5 = Robolectric.buildActivity(RegActivity5.class, started(RegActivity5.class)).setup().get();
        reg5.findViewById(R.id.reg_btn).performClick();
        confirm("信息修改后，需要重新申请审核");
        verified(reg5, ShimingUserActivity.class, "实名认证失败,身份信息与头像不符");
        assertEquals("头像修改失败，不更换头像，其余信息保存成功\n信息已修改，请重新申请资料审核", ShadowToast.getTextOfLatestToast());
        // A failed check leaves the old head stored while the other fields are saved.
        assertEquals(oldHead, user.get("headimage").getAsString());
        assertEquals("配偶", user.get("relationType").getAsString());
        assertEquals("妻子", user.get("relation").getAsString());
    }

    /**
     * From the profile tab, my_reg starts RegActivity4, which is built from that recorded intent.
     */
    private Activity editScreen() {
        Activity main = profile();
        main.findViewById(R.id.my_reg).performClick();
        return Robolectric.buildActivity(RegActivity4.class, started(RegActivity4.class)).setup().get();
    }
}
