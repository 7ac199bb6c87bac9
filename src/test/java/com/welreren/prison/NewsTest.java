/*
 * Covers news reading. The more button opens the news list, and a tapped row opens InfoActivity
 * with the item's title, text and image. InfoActivity also opens a fixed page by a known id, and
 * finishes at once when started without one.
 */
package com.welreren.prison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welreren.prison.activity.InfoActivity;
import com.welreren.prison.activity.InfoListActivity;
import com.welreren.prison.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J23: news list and pages. */
public class NewsTest extends AppTest {

    @Test
    public void readNews() {
        MainActivity main = mainAfterLogIn("13800000001");
        main.findViewById(R.id.info_more).performClick();
        InfoListActivity list = Robolectric.buildActivity(InfoListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.message_list);
        // The list is read only once all four items have loaded.
        waitFor(() -> rows.getAdapter().getCount() == 4);
        assertEquals("春节期间会见安排", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.title)).getText().toString());

        // Clicking position 1 opens the second news item through the list's item listener.
        shadowOf(rows).performItemClick(1);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TextView title = info.findViewById(R.id.main_title_text);
        waitFor(() -> title.length() > 0);
        assertEquals("家属如何申请远程视频会见", title.getText().toString());
        assertEquals("完成实名认证后，在\"会见\"页面点击申请，按提示填写信息即可。", ((TextView) info.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void fixedPages() {
        mainAfterLogIn("13800000001");
        // A fixed page is opened by its string id instead of a news item id.
        InfoActivity page = Robolectric.buildActivity(InfoActivity.class, new Intent().putExtra("id", "jiashubidu")).setup().get();
        TextView title = page.findViewById(R.id.main_title_text);
        waitFor(() -> title.length() > 0);
        assertEquals("家属必读", title.getText().toString());

        // Without an id extra, InfoActivity finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(InfoActivity.class).setup().get().isFinishing());
    }
}
