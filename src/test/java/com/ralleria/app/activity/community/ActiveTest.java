/*
 * Checks the main screen's feed tab against events created through the server. Each test first has
 * a colleague's account post something through asUser. It then signs another user in, opens the
 * feed with feed() and finds the row with row(), by its text or by a view id. The checks cover the
 * rows' texts, opening the event's record, the unread marker, replies under their comment and
 * voice playback. A media provider set before each test fixes the durations the player reports.
 */
package com.ralleria.app.activity.community;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralleria.app.R;
import com.ralleria.app.activity.client.fragment.ClientTableFragment;
import com.ralleria.app.activity.common.DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's "动态" tab: what colleagues did about the signed-in user's records, by tab. */
public class ActiveTest extends Screens {

    @Before
    public void voices() {
        // a voice fetched from the server lasts 2 s
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            // Sources whose URL fetches a file by key report 2000 ms, so the voice row should show
            // 2"; any other source reports 300 ms.
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                String from = ReflectionHelpers.getField(source, "dataSource");
                return new ShadowMediaPlayer.MediaInfo(from.contains("file.action?keyId=") ? 2000 : 300, 0);
            }
        });
    }

    @Test
    public void eachTabShowsTheEventsOfItsKind() {
        // Each call posts as the colleague: a text comment on client 1001, a post naming user 3 as
        // visitor, and a leave request with user 3 as approver.
        asUser("lisi", "123456", "comment!create.action", "targetId", "1001", "targetClass", "client", "model", "text", "text", "报价单已经发给客户");
        asUser("lisi", "123456", "community!create.action", "community.subject", "明天一起拜访恒信", "visitmanIds", "3");
        asUser("lisi", "123456", "leave!create.action", "categoryId", "201", "leave.content", "家中有事", "approverId", "3");
        ViewPager pager = feed(loginToMain("zhangsan", "123456"));

        // The comment lands on tab 0, the new post on tab 1 and the leave request on tab 2.
        View comment = row(pager, 0, "报价单已经发给客户");
        assertEquals("李四", text(comment, R.id.active_listitem_username));
        assertEquals("评论了 北京华远科技有限公司", text(comment, R.id.active_listitem_title));
        assertEquals("新建了 明天一起拜访恒信", text(row(pager, 1, "新建了 明天一起拜访恒信"), R.id.active_listitem_title));
        // Only the first five characters, "请您审批" and a space, are compared; the rest of the title
        // is left unchecked.
        assertEquals("请您审批 ", text(row(pager, 2, "请假申请：家中有事"), R.id.active_listitem_title).substring(0, 5));
    }

    @Test
    public void aTappedEventOpensItsRecordAndIsMarkedRead() {
        asUser("lisi", "123456", "comment!create.action", "targetId", "1001", "targetClass", "client", "model", "text", "text", "报价单已经发给客户");
        Activity main = loginToMain("zhangsan", "123456");
        View comment = row(feed(main), 0, "报价单已经发给客户");
        // The row shows the unread marker until the event is opened.
        assertEquals(View.VISIBLE, comment.findViewById(R.id.active_listitem_new).getVisibility());
        comment.performClick();
        Activity table = next(main);
        // The event's record opens as a detail screen holding the client table fragment under the
        // tag "FLAG_TAG".
        assertTrue(((DetailActivity) table).getSupportFragmentManager().findFragmentByTag("FLAG_TAG") instanceof ClientTableFragment);
        // The marker is cleared asynchronously, after the server answers, so it is polled.
        assertTrue(waitFor(() -> comment.findViewById(R.id.active_listitem_new).getVisibility() == View.GONE, 10000));
    }

    @Test
    public void aReplyShowsUnderTheCommentItAnswers() {
        // parentId 9001 makes the comment a reply, so its row is the one of the comment it
        // answers.
        asUser("lisi", "123456", "comment!create.action", "targetId", "1001", "targetClass", "client", "parentId", "9001", "model", "text", "text", "我去问问采购");
        View reply = row(feed(loginToMain("admin", "admin123")), 0, "客户对价格比较敏感");
        // The reply shows as the author's name, a full-width colon and the text.
        assertEquals("李四：我去问问采购", ((TextView) reply.findViewById(R.id.comment_reply_content)).getText().toString());
    }

    @Test
    public void aVoiceCommentPlaysFromTheFeed() {
        // The byte[] value is sent as a file part, so the comment carries a voice recording.
        asUser("lisi", "123456", "comment!create.action", "targetId", "1001", "targetClass", "client", "model", "voice", "tempFile", new byte[] {1, 2, 3});
        ViewPager pager = feed(loginToMain("zhangsan", "123456"));
        // An Integer id makes row() look for the row holding a voice view rather than a text.
        View voice = row(pager, 0, R.id.active_listitem_voice).findViewById(R.id.active_listitem_voice);
        voice.performClick();
        // The shown length is the duration reported for the fetched file in whole seconds, 2000 ms
        // giving 2".
        assertTrue(waitFor(() -> "2\"".equals(text(voice, R.id.active_voice_time)), 10000));
    }

    // ---------------------------------------------------------------- helpers

    private static String text(View row, int id) {
        // Text of the view with this id inside the given row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
