/*
 * Tests AccountManager's expiry warning. Each test puts a user whose expireDate lies a set number
 * of days ahead into AppContext's memory cache under temp_user_my, runs checkAccountExpire, and
 * looks for a showing NoticeAlertDialog. check resets Robolectric's list of shown dialogs first,
 * so warning sees only that run's dialog. The cases are: a three-day warning that repeats until
 * its checkbox is ticked, 30- and 7-day warnings that each show once, and a bestselling account
 * that gets none.
 */
package com.ralleria.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralleria.app.AppContext;
import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.MainActivity;
import com.ralleria.app.activity.common.view.NoticeAlertDialog;
import com.ralleria.app.model.entity.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account-expiry warnings: each level warns once; the last days warn until marked read. */
public class AccountManagerTest extends AppHarness {

    private static User userExpiringIn(int days, int bestselling) throws Exception {
        Calendar day = Calendar.getInstance();
        // The date is counted from today, so with days 3 the expireDate is three calendar days
        // after the test runs.
        day.add(Calendar.DAY_OF_MONTH, days);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime());
        // ifBestselling 1 marks an account that is never warned; the other tests pass 0.
        return User.parse(new JSONObject().put("id", "3").put("name", "张三").put("expireDate", date)
                .put("ifBestselling", bestselling));
    }

    /** The expiry warning shown since the last reset, or null. */
    public static Dialog warning() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // isShowing skips warnings already dismissed since the last reset.
            if (dialog instanceof NoticeAlertDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private static Dialog check(Activity activity) {
        // Drops dialogs from earlier checks, so only this check's warning can be found.
        ShadowDialog.reset();
        AccountManager.getAccountManager().checkAccountExpire(activity);
        return warning();
    }

    @Test
    public void theMainScreenWarnsInTheLastDaysUntilTheWarningIsMarkedRead() throws Exception {
        final Activity login = typeLogin("zhangsan", "123456");
        // Login waits on the server. The test waits up to 10000 ms for the next screen to be
        // started, then caches the expiring user before next creates the main screen, whose start
        // raises the warning.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        }, 10000);
        AppContext.instance().setMemCache("temp_user_my", userExpiringIn(3, 0));
        Activity main = next(login);
        assertTrue(main instanceof MainActivity);

        Dialog warning = warning();
        // The text names the days left, here 3.
        assertTrue(((TextView) warning.findViewById(R.id.dialog_text)).getText().toString().contains("3天"));
        // not marked read: the next check warns again
        warning.findViewById(R.id.ui_dialog_positive).performClick();
        Dialog again = check(main);
        ((CheckBox) again.findViewById(R.id.dialog_check)).setChecked(true);
        // With the checkbox ticked, the warning counts as read, so the following check shows
        // nothing.
        again.findViewById(R.id.ui_dialog_positive).performClick();
        assertNull(check(main));
    }

    @Test
    public void thirtyAndSevenDaysWarnOnceEach() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before a warning can show; the bestselling test skips this because no
        // dialog appears there.
        activity.setTheme(R.style.AppTheme);
        AppContext.instance().setMemCache("temp_user_my", userExpiringIn(30, 0));
        assertTrue(check(activity).isShowing());
        // A second check at the same level shows nothing: each level warns once.
        assertNull(check(activity));
        AppContext.instance().setMemCache("temp_user_my", userExpiringIn(7, 0));
        assertTrue(check(activity).isShowing());
        assertNull(check(activity));
        assertEquals(AccountManager.ExpireLevel.level_3, AccountManager.getAccountManager().getExpireLevel());
    }

    @Test
    public void aBestsellingAccountIsNeverWarned() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.instance().setMemCache("temp_user_my", userExpiringIn(3, 1));
        assertNull(check(activity));
    }
}
