/*
 * Covers the drawer's community screen: its three tabbed post lists and the search on the first
 * tab, a post's comments with a reply sent from a separate input screen, a new post from the menu
 * and the refusal of a blank subject. Tabs are read through titles(), which selects a tab, lays
 * the screen out and polls the tab's rows until their count is reached. Screens that open are
 * reached with next(), except the reply screen, which is launched by hand and its result handed
 * back to the post.
 */
package com.ralleria.app.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.ralleria.app.R;
import com.ralleria.app.ui.widget.CacheFragmentStatePagerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "通知动态" from the drawer: the tabbed post lists and their search, a post with its comments, a new post. */
public class CommunityTest extends Screens {

    @Test
    public void eachTabListsItsPostsAndTheSearchNarrowsThem() {
        Activity screen = openCommunity("zhangsan", "123456");
        ViewPager pager = (ViewPager) find(screen.getWindow().getDecorView(), ViewPager.class);
        // Tab 0 holds two posts, in this order.
        assertEquals(Arrays.asList("本月回款提醒", "下周产品培训安排"), titles(screen, pager, 0, 2));
        View colleagues = page(pager, 0);
        ((EditText) colleagues.findViewById(R.id.search_editer)).setText("培训");
        colleagues.findViewById(R.id.search_search).performClick();
        // Only the post whose title contains the keyword stays.
        assertEquals(Collections.singletonList("下周产品培训安排"), titles(screen, pager, 0, 1));

        // On tabs 1 and 2 a row's title also names the client, after a space.
        assertEquals(Collections.singletonList("华远服务器方案讨论 北京华远科技有限公司"), titles(screen, pager, 1, 1));
        assertEquals(Collections.singletonList("明达软件演示准备 上海明达贸易公司"), titles(screen, pager, 2, 1));
    }

    @Test
    public void aPostShowsItsCommentsAndTakesAReply() {
        Activity screen = openCommunity("zhangsan", "123456");
        waitForView(screen, "下周产品培训安排").performClick();
        Activity post = next(screen);
        View comment = waitForView(post, "培训资料已发到群里");
        rowOf(comment).findViewById(R.id.comment_listitem_reply).performClick();
        // The reply button only records the intent to start the reply screen, so the test launches
        // that screen itself.
        Intent open = shadowOf(post).getNextStartedActivity();
        final Activity reply = launch(classOf(open), open);
        ((EditText) reply.findViewById(R.id.emoji_et_input)).setText("收到，准时参加");
        reply.findViewById(R.id.emoji_btn_send).performClick();
        // Sending finishes the reply screen once the server accepts the comment.
        assertTrue(waitFor(reply::isFinishing, 10000));
        // The reply's result is handed back to the post by hand, which makes the post reload its
        // comments.
        shadowOf(post).receiveResult(open, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        assertNotNull(waitForView(post, "收到，准时参加"));
    }

    @Test
    public void aNewPostIsSavedAndOpensAndTheListShowsIt() {
        Activity screen = openCommunity("zhangsan", "123456");
        ViewPager pager = (ViewPager) find(screen.getWindow().getDecorView(), ViewPager.class);
        // Loading the two existing rows first lets the last line show that a third row was added.
        titles(screen, pager, 0, 2);
        shadowOf(screen).clickMenuItem(R.id.main_menu_new);
        final Activity input = next(screen);
        ((EditText) input.findViewById(R.id.input_community_subject).findViewById(R.id.widget_input_text)).setText("周五团队聚餐");
        input.findViewById(R.id.btn_save).performClick();
        // Saving asks for confirmation; nothing is sent until the dialog's positive button is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(waitFor(input::isFinishing, 10000));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // After saving, the form opens the new post's screen.
        Activity post = next(input);
        assertNotNull(waitForView(post, "周五团队聚餐"));
        // The new post leads the list.
        assertEquals("周五团队聚餐", titles(screen, pager, 0, 3).get(0));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void aPostWithoutSubjectIsNotSent() {
        Activity screen = openCommunity("zhangsan", "123456");
        shadowOf(screen).clickMenuItem(R.id.main_menu_new);
        Activity input = next(screen);
        ((EditText) input.findViewById(R.id.input_community_subject).findViewById(R.id.widget_input_text)).setText("   ");
        input.findViewById(R.id.btn_save).performClick();
        assertEquals("主题不能为空！", ShadowToast.getTextOfLatestToast());
        // The refusal starts no screen and leaves the form open.
        assertNull(shadowOf(input).getNextStartedActivity());
        assertTrue(!input.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static Activity openCommunity(String user, String password) {
        Activity main = loginToMain(user, password);
        // The community screen is opened from the main screen's drawer entry.
        main.findViewById(R.id.main_menu_community).performClick();
        return next(main);
    }

    private static View page(ViewPager pager, int position) {
        // The adapter keeps the tab's fragment; its view is null until the fragment has been
        // created, and callers check for that.
        return ((CacheFragmentStatePagerAdapter) pager.getAdapter()).getItemAt(position).getView();
    }

    /** Shows the tab and waits for its rows (as many as given), returning their titles. */
    private static List<String> titles(Activity screen, ViewPager pager, int tab, int count) {
        // The tab is switched without animation so its page is created at once.
        pager.setCurrentItem(tab, false);
        // One-element array so the lambda can hand back the last rows it read.
        final List<String>[] seen = new List[1];
        waitFor(() -> {
            // Lays the screen out first so that the rows reflect the latest data.
            layout(screen);
            View page = page(pager, tab);
            if (page == null) return false;
            RecyclerView rows = (RecyclerView) page.findViewById(R.id.recycleView);
            seen[0] = column(rows, R.id.text_listitem_name);
            // Only an exact count ends the wait, so a list still loading its page keeps it
            // polling.
            return seen[0].size() == count;
        }, 10000);
        // After a timeout this returns the rows last read, and the caller's assertion reports the
        // mismatch.
        return seen[0];
    }
}
