/*
 * Tests comments on a client from its detail screen under Robolectric: text, picture and voice
 * comments, the comment list, a reply, and the rules that keep a comment from being sent.
 * openClient logs in and opens the client's detail. Each kind of comment ends with the app
 * starting ServerTaskService, which runStartedService runs by hand before the comment list opens.
 * The device setup mounts external storage and fakes media durations. holdVoiceButton times a
 * press of the hold-to-talk button both in the main looper's fake time and on the wall clock. The
 * picture test sets a system property that is cleared after every test.
 */
package com.ralleria.app.activity.client;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleria.app.AppConfig;
import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.service.ServerTaskService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments on a client from its detail screen: text, picture, voice; the comment list; a reply. */
public class ClientCommentTest extends AppHarness {

    /**
     * A fresh folder per test holds the picture the picker offers.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs before each test: external storage reports as mounted, and every media source gets a
     * fixed duration.
     */
    @Before
    public void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the start sound lasts 0.3 s, a voice comment fetched from the server 3 s
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                String from = ReflectionHelpers.getField(source, "dataSource");
                // A source whose path has file.action?keyId= is a voice comment fetched from the
                // server; any other is the start sound.
                return new ShadowMediaPlayer.MediaInfo(from.contains("file.action?keyId=") ? 3000 : 300, 0);
            }
        });
    }

    @After
    public void noPictureFolder() {
        // Clears the property set by the picture test so it cannot leak into later tests.
        System.clearProperty("image.dir");
    }

    @Test
    public void aTextCommentIsSentAndShowsInTheCommentList() {
        Activity detail = openClient("zhangsan", "北京华远科技有限公司");
        // The client starts with one comment; after sending, the list shows the new one and the
        // count becomes two.
        assertEquals("评论(1)", text(detail, R.id.ui_toolbar_view_comment));
        writeComment(detail, "下周再去拜访一次");
        // The upload runs only when the test runs the started service; then the list screen is the
        // next activity.
        runStartedService();
        Activity list = next(detail);
        assertNotNull(waitForView(list, "下周再去拜访一次"));
        assertEquals("评论(2)", text(detail, R.id.ui_toolbar_view_comment));
    }

    @Test
    public void aPictureCommentIsUploadedAndShowsAsAnImage() throws Exception {
        File dir = folder.newFolder("pictures");
        // A 40 by 30 PNG is enough to be offered as a picture.
        BufferedImage png = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(png, "png", new File(dir, "shop.png"));
        System.setProperty("image.dir", dir.getAbsolutePath());

        Activity detail = openClient("zhangsan", "北京华远科技有限公司");
        detail.findViewById(R.id.ui_toolbar_picture_comment).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivity();
        // Robolectric only records the picker's intent, so the picker is launched from it and its
        // result is handed back to the detail by hand.
        Activity picker = launch(MultiImageSelectorActivity.class, pick);
        ListView files = (ListView) find(picker.getWindow().getDecorView(), ListView.class);
        // Picks the first and only file offered.
        files.performItemClick(null, 0, 0);
        shadowOf(detail).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        runStartedService();
        Activity list = next(detail);
        View image = waitForView(list, R.id.comment_listitem_image);
        // An image comment hides the text content view of its row.
        assertEquals(View.GONE, ((View) image.getParent()).findViewById(R.id.comment_listitem_content).getVisibility());
    }

    @Test
    public void aVoiceCommentIsRecordedUploadedAndPlaysInTheList() {
        Activity detail = openClient("zhangsan", "北京华远科技有限公司");
        detail.findViewById(R.id.ui_toolbar_voice_comment).performClick();
        // 1500 ms is above the one-second minimum that the too-short test shows, so this recording
        // is kept and uploaded.
        holdVoiceButton(detail, 1500);
        runStartedService();
        Activity list = next(detail);
        View voice = waitForView(list, R.id.comment_listitem_voice);
        voice.performClick();
        // Idling lets the player prepare and play; the 3000 ms duration from the media info
        // provider is shown as 3".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3\"", ((TextView) voice.findViewById(R.id.comment_voice_time)).getText().toString());
    }

    @Test
    public void aReplyWrittenInTheReplyScreenShowsUnderTheComment() {
        Activity detail = openClient("zhangsan", "北京华远科技有限公司");
        detail.findViewById(R.id.ui_toolbar_view_comment).performClick();
        Activity list = next(detail);
        View row = waitForView(list, "客户对价格比较敏感");
        // someone else's comment: the reply button goes straight to the reply screen
        rowOf(row).findViewById(R.id.comment_listitem_reply).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // The reply screen is launched from the recorded intent and shows the comment being
        // answered.
        final Activity reply = launch(classOf(open), open);
        assertNotNull(waitForView(reply, "客户对价格比较敏感"));
        ((EditText) reply.findViewById(R.id.emoji_et_input)).setText("好的，我来跟进");
        reply.findViewById(R.id.emoji_btn_send).performClick();
        // The reply screen finishes once the reply is sent; its result is then passed to the list,
        // which shows the reply and a count of one reply.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reply.isFinishing();
            }
        }, 10000));
        shadowOf(list).receiveResult(open, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        assertNotNull(waitForView(list, "好的，我来跟进"));
        assertNotNull(waitForView(list, "共1条回复"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void anEmptyCommentIsNotSent() {
        // An empty comment is stopped by the detail with a toast, so no service starts.
        Activity detail = openClient("zhangsan", "北京华远科技有限公司");
        writeComment(detail, "");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aCommentTheServerRefusesIsReportedAndNotCounted() {
        Activity detail = openClient("zhangsan", "北京华远科技有限公司");
        // blanks pass the detail's check; the server finds nothing to say
        writeComment(detail, "   ");
        // The blank comment reaches the server, whose refusal is shown as a notification rather
        // than a toast.
        runStartedService();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "评论内容不能为空".equals(notificationText());
            }
        }, 10000));
        // After the refusal no list opens, the count stays at one and the service's pending tasks
        // are empty.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals("评论(1)", text(detail, R.id.ui_toolbar_view_comment));
        assertTrue(ServerTaskService.penddingTasks.isEmpty());
    }

    @Test
    public void aVoiceHeldUnderASecondIsDroppedAndNotSent() {
        Activity detail = openClient("zhangsan", "北京华远科技有限公司");
        detail.findViewById(R.id.ui_toolbar_voice_comment).performClick();
        // The voice folder's file count is taken before recording, to check that the short
        // recording leaves no file behind.
        File voices = new File(AppConfig.DEFAULT_VOICE_PATH);
        voices.mkdirs();
        int before = voices.list().length;
        // 600 ms is under one second, so the too-short hint shows and no service starts.
        holdVoiceButton(detail, 600);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // the recording was made and thrown away
        assertEquals(before, voices.list().length);
    }

    @Test
    public void theAuthorDeletesOwnCommentFromTheList() {
        // The admin login is the author of this comment, so the reply button offers a menu instead
        // of the reply screen.
        Activity detail = openClient("admin", "北京华远科技有限公司");
        detail.findViewById(R.id.ui_toolbar_view_comment).performClick();
        Activity list = next(detail);
        View row = rowOf(waitForView(list, "客户对价格比较敏感"));
        row.findViewById(R.id.comment_listitem_reply).performClick();
        // own comment: reply or delete
        ListView items = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The author's menu has delete as its second item.
        assertEquals("删除", items.getAdapter().getItem(1));
        items.performItemClick(null, 1, 1);
        // Deleting asks for confirmation; the success toast is awaited before checking the list.
        ShadowDialog.getLatestDialog().findViewById(sureButton()).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "删除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));
        // The list is laid out again so the deleted row's views are gone before searching for its
        // text.
        layout(list);
        assertNull(find(list.getWindow().getDecorView(), "客户对价格比较敏感"));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in, opens the client list from the drawer and the named client's detail. */
    private static Activity openClient(String user, String client) {
        // Passwords are chosen by login: one for the admin login, one shared by the others.
        Activity main = loginToMain(user, user.equals("admin") ? "admin123" : "123456");
        main.findViewById(R.id.main_menu_client).performClick();
        Activity list = next(main);
        waitForView(list, client).performClick();
        final Activity detail = next(list);
        assertTrue(detail instanceof DetailActivity);
        // The detail is ready when its comment button is shown and the client name is filled.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.ui_toolbar_view_comment).isShown()
                        && text(detail, R.id.table_client_name).length() > 0;
            }
        }, 10000));
        return detail;
    }

    /**
     * Opens the comment box, types the text and presses send.
     */
    private static void writeComment(Activity detail, String text) {
        detail.findViewById(R.id.ui_toolbar_write_comment).performClick();
        ((EditText) detail.findViewById(R.id.emoji_et_input)).setText(text);
        detail.findViewById(R.id.emoji_btn_send).performClick();
    }

    /**
     * Presses the hold-to-talk button, keeps it down for the given time and lets go. The screen
     * measures the hold by the wall clock from the end of its own handling of the press (which
     * can take long on a busy machine), so the time is counted from there too.
     */
    private static void holdVoiceButton(Activity detail, long millis) {
        // The button must be shown, since the voice toolbar item has to switch to it first.
        View button = detail.findViewById(R.id.btn_voice);
        assertTrue(button.isShown());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        long end = System.currentTimeMillis() + millis;
        // Advances the main looper's fake clock for the hold, then sleeps out whatever wall time
        // is left, so both clocks pass at least millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // The release's event time is millis after the press's zero.
        button.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service the app started, as the platform would. */
    private static void runStartedService() {
        // Waits for the app to start a service, checks that it is ServerTaskService, then creates
        // it and runs one command with start id 1.
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.peekNextStartedService() != null;
            }
        }, 10000);
        Intent intent = app.getNextStartedService();
        assertNotNull("no service started", intent);
        assertEquals(ServerTaskService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(ServerTaskService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Returns the text of the first posted notification, or null when none is posted.
     */
    private static String notificationText() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return null;
    }

    /**
     * The confirm dialog's sure button is its positive button.
     */
    private static int sureButton() {
        return R.id.ui_dialog_positive;
    }

}
