/*
 * Simulates push delivery and the tap on the resulting notification under Robolectric. push
 * broadcasts the push action with an alert and extras, then runs the main looper so the receiver
 * chain posts exactly one notification, and returns it. open drains earlier started screens, fires
 * the notification's content intent, and creates the screen that start names. The tests cover a
 * running app that opens the detail screen directly and marks the message read on the server, an
 * app whose in-memory session is gone and so routes through splash and main, extras that are not
 * JSON, and the tag and alias validator.
 */
package com.ralleria.app.jpush;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralleria.app.AppContext;
import com.ralleria.app.R;
import com.ralleria.app.activity.MainActivity;
import com.ralleria.app.activity.SplashActivity;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.community.Screens;
import com.ralleria.app.utils.JPushUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PushReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message: its notification, and the record it names opened from it. */
public class PushTest extends Screens {

    /**
     * Push extras naming a Client record with content 1001 and message id 9201; both
     * record-opening tests use them.
     */
    private static final String CLIENT_1001 = "{\"msgId\":\"9201\",\"msgType\":201,\"msgKey\":\"Client\",\"msgContent\":\"1001\"}";

    @Test
    public void theNotificationOpensTheRecordItNamesAndMarksTheMessageRead() {
        loginToMain("zhangsan", "123456");
        Notification shown = push("客户有新动态", CLIENT_1001);
        assertEquals("客户有新动态", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Activity table = open(shown);
        assertTrue(table instanceof DetailActivity);
        assertNotNull(waitForView(table, "北京华远科技有限公司"));
        // The read mark reaches the server later, so the test polls the list action as the same
        // user until isRead is 1.
        assertTrue(waitFor(() -> asUser("zhangsan", "123456", "active!getList.action", "catalog", "196").contains("\"isRead\":1"), 10000));
    }

    @Test
    public void whenTheAppIsNotRunningTheRecordOpensThroughTheSplashScreen() {
        loginToMain("zhangsan", "123456");
        // the process ended: the saved account stays, the session in memory is gone
        ReflectionHelpers.setField(AppContext.instance(), "login", false);
        Activity splash = open(push("客户有新动态", CLIENT_1001));
        assertTrue(splash instanceof SplashActivity);
        Activity main = next(splash);
        assertTrue(main instanceof MainActivity);
        Activity table = next(main);
        assertTrue(table instanceof DetailActivity);
        assertNotNull(waitForView(table, "北京华远科技有限公司"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void aMessageWithoutARecordOpensTheMainScreen() {
        loginToMain("zhangsan", "123456");
        // Extras that are not JSON name no record, so the tap falls back to the main screen.
        assertTrue(open(push("系统维护通知", "not json")) instanceof MainActivity);
    }

    @Test
    public void tagsAndAliasesTakeOnlyLettersDigitsUnderscoresHyphensAndHanzi() {
        // Underscores, hyphens, Chinese characters, digits and mixed case all pass.
        for (String ok : new String[] {"sales_01", "北京-区", "Boss"}) assertTrue(ok, JPushUtils.isValidTagAndAlias(ok));
        // Empty and blank values fail, as does any value containing a space, an @ or a comma.
        for (String bad : new String[] {"", "  ", "a b", "x@y", "区,部"}) assertFalse(bad, JPushUtils.isValidTagAndAlias(bad));
    }

    // ---------------------------------------------------------------- helpers

    /** The push network delivers a notification message to the device; returns the notification shown. */
    private static Notification push(String alert, String extras) {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage makes the broadcast explicit to this app. The nanoTime message id gives each
        // push a distinct notification id.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_PUSH).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MSG_ID, "m" + System.nanoTime())
                .putExtra(JPushInterface.EXTRA_ALERT, alert)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
        // Broadcasts are delivered on the main looper, which Robolectric runs only when idled.
        // Without this call no notification exists yet.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be showing, so a second push within one test fails this
        // check.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** Taps the notification and creates the screen it starts. */
    private static Activity open(Notification notification) {
        // Drains the started-activity queue so the intent read after the tap is the one the
        // notification started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before the tap are not what it opens
        }
        try {
            notification.contentIntent.send();
        } catch (Exception e) {
            // send can throw PendingIntent.CanceledException, a checked exception, so it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the notification opened nothing", started);
        // launch creates a screen of the started intent's class with that intent, so the extras
        // reach it.
        return launch(classOf(started), started);
    }
}
