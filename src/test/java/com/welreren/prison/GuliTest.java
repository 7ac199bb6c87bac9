/*
 * Tests the encouragement screen, which shows a daily maximum, today's count and an all-time
 * total. Each tap on guli_image updates the counts and the ranking. A fourth tap on the same day
 * is refused and leaves the total unchanged. The help button opens a page identified by an id
 * extra.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.welreren.prison.activity.GuliActivity;
import com.welreren.prison.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J24: encouragement. */
public class GuliTest extends AppTest {

    @Test
    public void encourage() {
        MainActivity main = mainAfterLogIn("13800000001");
        main.findViewById(R.id.image_encourage).performClick();
        GuliActivity guli = Robolectric.buildActivity(GuliActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> text(guli, R.id.max_count).length() > 0);
        assertEquals("3", text(guli, R.id.max_count));
        // Today's count is blank, not 0, until the first tap of the day.
        assertEquals("", text(guli, R.id.current_count));
        assertEquals("0", text(guli, R.id.all_count));

        guli.findViewById(R.id.guli_image).performClick();
        waitFor(() -> text(guli, R.id.all_count).equals("1"));
        assertEquals("1", text(guli, R.id.current_count));
        assertEquals("1. 家属0001 1次", text(guli, R.id.l1));
        assertEquals("我: 第1名 1次", text(guli, R.id.rmy));
        // The server's guliAll must match the on-screen total after one tap.
        assertEquals(1, server.user("13800000001").get("guliAll").getAsInt());
    }

    @Test
    public void dailyLimitAndHelpPage() {
        mainAfterLogIn("13800000001");
        GuliActivity guli = Robolectric.buildActivity(GuliActivity.class).setup().get();
        for (int i = 1; i <= 3; i++) {
            // n is copied per pass because the lambda needs an effectively final value; each tap
            // is awaited before the next so requests don't overlap.
            String n = "" + i;
            guli.findViewById(R.id.guli_image).performClick();
            waitFor(() -> text(guli, R.id.current_count).equals(n));
        }
        guli.findViewById(R.id.guli_image).performClick();
        waitFor(() -> "今日鼓励次数已用完".equals(ShadowToast.getTextOfLatestToast()));
        // The refused fourth tap leaves the total at the daily maximum of 3.
        assertEquals("3", text(guli, R.id.all_count));

        guli.findViewById(R.id.right_image).performClick();
        Intent next = shadowOf(guli).getNextStartedActivity();
        assertEquals("meiriguli", next.getStringExtra("id"));
    }
}
