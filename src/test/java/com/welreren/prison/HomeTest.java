/*
 * Robolectric checks of the main screen's home tab. Each test logs a user in, changes that user's
 * record on the test server, and then builds a fresh MainActivity or rebuilds the tab, so what is
 * drawn comes from the changed data. The tests then check counts, badges, icons, banners and the
 * screen each entry opens. Server edits must come before the activity is built or the tab is
 * switched, because the assertions only see what the tab loaded at that moment.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.welreren.prison.activity.CustomActivity;
import com.welreren.prison.activity.GuliActivity;
import com.welreren.prison.activity.ImageDetailActivity;
import com.welreren.prison.activity.ImageListActivity;
import com.welreren.prison.activity.InfoActivity;
import com.welreren.prison.activity.InfoListActivity;
import com.welreren.prison.activity.MainActivity;
import com.welreren.prison.activity.SVideoActivity;
import com.welreren.prison.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** J22: the home tab. */
public class HomeTest extends AppTest {

    /**
     * Every test logs in with this phone and then edits the server record keyed by it.
     */
    private static final String PHONE = "13800000001";

    /** To "我的" and back: the home tab is built again, with the prison settings stored meanwhile. */
    static void home(MainActivity main) {
        // Clicking the other tab first takes the home tab off screen, so the second click builds
        // it again from the stored settings.
        main.findViewById(R.id.main_my).performClick();
        waitFor(() -> true);
        main.findViewById(R.id.main_main).performClick();
        waitFor(() -> true);
    }

    @Test
    public void homeTab() {
        mainAfterLogIn(PHONE);
        // Exactly one video message is sent before the restart, which is why the badge at the
        // assertions below reads 1.
        server.sendVideo(PHONE, server.url() + "/files/v.mp4", 1);
        // Waits until the stored video switch turns on, because the next start decides from it
        // whether the video entry and badge are shown.
        waitFor(SharePreferenceUtil::getOpenSVideo);
        // the next start shows the tab with the prison's settings
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both conditions are needed: the pager shows the tab is built, while the badge only turns
        // visible once the unread count has arrived.
        waitFor(() -> main.findViewById(R.id.viewpager) != null && main.findViewById(R.id.svideo_count).getVisibility() == View.VISIBLE);

        assertEquals("4", ((TextView) main.findViewById(R.id.main_count)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.svideo_count)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.svideo_count).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.svideo_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fankui_layout).getVisibility());
        ImageView guli = main.findViewById(R.id.image_encourage);
        // The icon is the true drawable here, where the user record has no guliToday value;
        // badgeAndEncourageIcon sets guliToday to 3 and expects ic_guli_false.
        assertEquals(R.drawable.ic_guli_true, shadowOf(guli.getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.image_svideo).performClick();
        assertEquals(SVideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // three infos, one a page; the three hottest images, two a page
        ViewPager infos = main.findViewById(R.id.good_big_image).findViewById(R.id.viewpager);
        // Both banners contain a pager with the same id, so each is looked up inside its own
        // container rather than from the activity.
        ViewPager images = main.findViewById(R.id.good_big_image2).findViewById(R.id.viewpager);
        assertEquals(3, infos.getAdapter().getCount());
        // Three images at two a page make 2 pages, as ceil(3 / 2) = 2, while three infos at one a
        // page make 3.
        assertEquals(2, images.getAdapter().getCount());

        infos.getChildAt(0).performClick();
        // The info screen is built from the intent the click recorded, so it gets the id extra the
        // banner put on it.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView title = info.findViewById(R.id.main_title_text);
        waitFor(() -> title.length() > 0);
        assertEquals("关于调整视频会见时间的通知", title.getText().toString());

        images.getChildAt(0).findViewById(R.id.main_ad2).performClick();
        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("名称:春天的花", ((TextView) detail.findViewById(R.id.name)).getText().toString());

        // the banners' timers stop with the tab
        View banner = main.findViewById(R.id.good_big_image), banner2 = main.findViewById(R.id.good_big_image2);
        // Switching to the other tab detaches both banners, which is what the timer check depends
        // on.
        main.findViewById(R.id.main_my).performClick();
        waitFor(() -> !banner.isAttachedToWindow());
        // The private timer field is read by name, so renaming mTimer would break these two
        // assertions.
        assertNull(ReflectionHelpers.getField(banner, "mTimer"));
        assertNull(ReflectionHelpers.getField(banner2, "mTimer"));
    }

    @Test
    public void badgeAndEncourageIcon() {
        MainActivity first = mainAfterLogIn(PHONE);
        // The wait also needs main_count text, so the first start has finished loading before the
        // ten extra videos are queued.
        waitFor(() -> SharePreferenceUtil.getOpenSVideo() && ((TextView) first.findViewById(R.id.main_count)).length() > 0);
        // Ten unread videos exceed nine, so the badge shows the capped text 9+ rather than a
        // number.
        for (int i = 0; i < 10; i++) {
            server.sendVideo(PHONE, server.url() + "/files/v.mp4", 1);
        }
        // The guliToday value is set before the new activity is built, so the encourage icon there
        // is drawn from it.
        server.user(PHONE).addProperty("guliToday", 3);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        TextView badge = app.get().findViewById(R.id.svideo_count);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("9+", badge.getText().toString());
        ImageView guli = app.get().findViewById(R.id.image_encourage);
        assertEquals(R.drawable.ic_guli_false, shadowOf(guli.getDrawable()).getCreatedFromResId());

        // all read: the badge goes on the next resume
        for (var v : server.user(PHONE).getAsJsonArray("received")) {
            ((JsonObject) v).addProperty("read", true);
        }
        // The read flags are changed on the server only, so the badge can disappear only if
        // resuming asks for the count again.
        app.pause().resume();
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void entriesFollowThePrison() {
        mainAfterLogIn(PHONE);
        waitFor(SharePreferenceUtil::getOpenSVideo);
        // Moving the user to prison 2 makes the next start store that prison's settings, and the
        // wait below sees the video switch go off.
        server.user(PHONE).addProperty("pid", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !SharePreferenceUtil.getOpenSVideo());
        // main drew its home tab before the new settings were stored, so the tab is rebuilt before
        // its layouts are checked.
        home(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fankui_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.svideo_layout).getVisibility());

        // Each row holds the view id to click, the activity it must start, and the id extra it
        // must carry, or null when none is expected.
        Object[][] entries = {{R.id.info_more, InfoListActivity.class, null}, {R.id.image_more, ImageListActivity.class, null},
                {R.id.image_jiashu, InfoActivity.class, "jiashubidu"}, {R.id.image_zhengce, InfoActivity.class, "huijianzhengce"},
                {R.id.image_encourage, GuliActivity.class, null}, {R.id.image_fankui, CustomActivity.class, null}};
        for (Object[] e : entries) {
            main.findViewById((Integer) e[0]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each loop pass sees only
            // the intent from its own click.
            var next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
            // With a null expectation this also checks that the intent carries no id extra.
            assertEquals(e[2], next.getStringExtra("id"));
        }
    }
}
