/*
 * Opens a seeded announcement from its notice on tab 1 of the feed and checks that the detail
 * screen hosts the announcement fragment, then shows its title, its start and end times, its place
 * and its text.
 */
package com.ralleria.app.activity.community;

import android.app.Activity;

import com.ralleria.app.R;
import com.ralleria.app.activity.announcement.fragment.AnnouncementDetailFragment;
import com.ralleria.app.activity.common.DetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An announcement, opened from its notice in the feed. */
public class AnnouncementTest extends Screens {

    @Test
    public void theNoticeOpensTheAnnouncementWithItsTimesAndText() {
        Activity main = loginToMain("zhangsan", "123456");
        row(feed(main), 1, "季度销售会议").performClick();
        Activity detail = next(main);
        assertTrue(((DetailActivity) detail).getSupportFragmentManager().findFragmentByTag("FLAG_TAG") instanceof AnnouncementDetailFragment);
        // The content comes from the server, so the test waits for the text before reading the
        // title.
        assertNotNull(waitForView(detail, "各部门负责人准时参加"));
        assertEquals("季度销售会议", text(detail, R.id.tv_title));
        // Each value only has to appear in some text view of the screen, in any order.
        for (String shown : new String[] {"2024-06-28 14:00:00", "2024-06-28 16:00:00", "三楼会议室"}) assertNotNull(waitForView(detail, shown));
    }
}
