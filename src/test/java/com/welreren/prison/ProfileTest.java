/*
 * Checks MainActivity's profile tab and the screens it opens, using the AppTest server's user and
 * prison settings. A local profile helper waits for the stored prison settings and the user fetch,
 * each of which arrives asynchronously, before any assertion. Tests then check the shown fields,
 * the button-to-screen mapping, that leaving the tab early opens nothing, and how another prison
 * changes the balance and top-up views.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welreren.prison.activity.AboutActivity;
import com.welreren.prison.activity.ChongzhiActivity;
import com.welreren.prison.activity.FamilyActivity;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.activity.RegActivity2;
import com.welreren.prison.activity.RegActivity4;
import com.welreren.prison.activity.SettingActivity;
import com.welreren.prison.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J10: the profile tab and AboutActivity. */
public class ProfileTest extends AppTest {

    /** MainActivity once the prison settings are stored, on the profile tab once it shows the user. */
    private MainActivity profile(String used) {
        // Polls the stored setting rather than sleeping, since the prison settings arrive
        // asynchronously after setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> SharePreferenceUtil.getUsed().equals(used));
        main.findViewById(R.id.main_my).performClick();
        // The nickname text is the sign that the user has loaded and the tab is filled.
        waitFor(() -> text(main, R.id.nickname).equals("姓名:家属0001"));
        return main;
    }

    /**
     * Returns "" when the view is not there yet, so polling before the tab is inflated never
     * throws.
     */
    private static String text(MainActivity main, int id) {
        TextView view = main.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void profileShowsUserAndOpensItsScreens() {
        loggedIn("13800000001", "secret1");
        // Two family members added on the server; the tab joins their names with 、, as checked
        // below.
        for (String name : new String[]{"李四", "王芳"}) {
            JsonObject member = new JsonObject();
            member.addProperty("name", name);
            server.user("13800000001").getAsJsonArray("family").add(member);
        }
        MainActivity main = profile("视频会见");
        assertEquals("手机号:13800000001", text(main, R.id.username));
        assertEquals("余额:0.0", text(main, R.id.money));
        assertEquals(View.VISIBLE, main.findViewById(R.id.chong_btn).getVisibility());
        assertEquals("张伟", text(main, R.id.pname));
        assertEquals("李四、王芳", text(main, R.id.oname));

        // Parallel arrays: buttons[i] must start screens[i].
        int[] buttons = {R.id.my_reg, R.id.pedit, R.id.oedit, R.id.chong_btn, R.id.setting_btn, R.id.about_btn};
        Class<?>[] screens = {RegActivity4.class, RegActivity2.class, FamilyActivity.class, ChongzhiActivity.class,
                SettingActivity.class, AboutActivity.class};
        Intent intent = null;
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Some buttons start their screen only after asynchronous work, so the start is
            // awaited; getNextStartedActivity then consumes it, leaving the next loop a clean
            // queue.
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        // The last intent in the loop is AboutActivity's, so its content can be checked once it
        // loads.
        TextView about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get().findViewById(R.id.content);
        waitFor(() -> about.getText().toString().startsWith("远程视频会见\n"));
    }

    /** Leaving the tab before the user (16) comes opens nothing. */
    @Test
    public void leftTabOpensNothing() {
        loggedIn("13800000001", "secret1");
        MainActivity main = profile("视频会见");
        // Remembered so the wait below can tell that a new dialog appeared and was then closed.
        Dialog shown = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.my_reg).performClick();
        // Switching tabs right after the click is the early leave under test.
        main.findViewById(R.id.main_video).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != shown && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void balanceNeedsMoneyInUserAndTopUpNeedsCards() {
        loggedIn("13800000001", "secret1");
        // Another prison, whose settings hide the balance while still offering top-up.
        server.user("13800000001").addProperty("pid", "3");
        server.user("13800000001").addProperty("aid", "31");
        MainActivity main = profile("视频会见");
        assertEquals(View.GONE, main.findViewById(R.id.money).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.chong_btn).getVisibility());
    }
}
