/*
 * Covers the "More" screen and what opens from it, each test starting from a fresh login through
 * more(). Settings turns off the start-up update check and logs out. Feedback is sent twice, the
 * second time leaving the screen before the server answers. The version row, about and help are
 * opened in turn, and the More screen's own log-out row returns to login. AppContext.instance() is
 * read to confirm that the switch and the log-out took effect beyond the views.
 */
package com.ralleria.app.activity.user;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.ralleria.app.AppContext;
import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.more.AboutActivity;
import com.ralleria.app.activity.more.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "More" from the drawer: settings, feedback, about, help, the update check, log out. */
public class MoreTest extends AppHarness {

    @Test
    public void theSettingsTurnOffTheStartUpUpdateCheckAndLogOut() {
        Activity more = more();
        more.findViewById(R.id.m_table_more_setting).performClick();
        Activity settings = next(more);
        // The toggle sits inside the row's layout. It starts checked, and a click on the row (not
        // on the switch) turns it off both on screen and in AppContext.
        SwitchCompat checkUp = (SwitchCompat) settings.findViewById(R.id.setting_table_checkup).findViewById(R.id.table_layout_toggleButton);
        assertTrue(checkUp.isChecked());
        settings.findViewById(R.id.setting_table_checkup).performClick();
        assertFalse(checkUp.isChecked());
        assertFalse(AppContext.instance().isCheckUp());

        settings.findViewById(R.id.setting_table_logout).performClick();
        // Log out asks first; only the positive button ends the session and opens the login
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(next(settings) instanceof UserLoginActivity);
        assertFalse(AppContext.instance().isLogin());
    }

    @Test
    public void feedbackReachesTheServerAndAnEmptyOneIsStopped() {
        Activity more = more();
        more.findViewById(R.id.m_table_more_advise).performClick();
        Activity feedback = next(more);
        // With the dialog shadow cleared, a null latest dialog shows the empty content was stopped
        // before any confirmation.
        ShadowDialog.reset();
        feedback.findViewById(R.id.btn_sure_sign).performClick();
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) feedback.findViewById(R.id.et_content)).setText("希望增加客户导出功能");
        feedback.findViewById(R.id.btn_sure_sign).performClick();
        // Confirming sends the feedback; once the server answers, the form finishes and the thanks
        // toast shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(waitFor(feedback::isFinishing, 5000));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

        // sent again, and the screen left before the answer comes: the thanks still show
        more.findViewById(R.id.m_table_more_advise).performClick();
        Activity again = next(more);
        ((EditText) again.findViewById(R.id.et_content)).setText("希望增加合同导出功能");
        again.findViewById(R.id.btn_sure_sign).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        // The screen is left right after confirming and the toast shadow is cleared, so the toast
        // awaited next can only come from the answer arriving after the screen is gone.
        leave(again);
        ShadowToast.reset();
        assertTrue(waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void aboutHelpAndTheUpdateCheckWhichFindsNoUpdate() {
        Activity more = more();
        TextView version = (TextView) more.findViewById(R.id.m_table_more_version).findViewById(R.id.table_layout_left_text_2);
        // The version row fills in only after the update check answers, so it is awaited rather
        // than read at once.
        assertTrue(waitFor(() -> "已是最新版本：1.0".equals(version.getText().toString()), 5000));
        more.findViewById(R.id.m_table_more_version).performClick();
        // A click on the same row checks again; with no update, it only shows a toast.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        // the rows take one click per frame (ButterKnife's debouncing)
        shadowOf(Looper.getMainLooper()).idle();
        more.findViewById(R.id.m_table_more_about).performClick();
        Activity about = next(more);
        assertTrue(about instanceof AboutActivity);
        assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        // Idled again between the about and help clicks, for the same reason as before the about
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        more.findViewById(R.id.m_table_more_help).performClick();
        Activity help = next(more);
        assertTrue(help instanceof WebViewActivity);
        assertEquals("使用帮助", String.valueOf(((android.support.v7.app.AppCompatActivity) help).getSupportActionBar().getTitle()));
        // The help screen must be a web view titled 使用帮助 that has loaded this help page.
        assertEquals("http://sales.example/app/help/help_index.html",
                shadowOf((android.webkit.WebView) help.findViewById(R.id.webview_content)).getLastLoadedUrl());
    }

    @Test
    public void logOutFromMoreReturnsToTheLoginScreen() {
        Activity more = more();
        // While logged in, this row reads 注销登录.
        TextView login = (TextView) more.findViewById(R.id.m_table_more_login).findViewById(R.id.table_layout_left_text);
        assertEquals("注销登录", login.getText().toString());
        more.findViewById(R.id.m_table_more_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(next(more) instanceof UserLoginActivity);
        assertEquals("已注销", ShadowToast.getTextOfLatestToast());
        assertFalse(AppContext.instance().isLogin());
    }

    /**
     * Logs in as zhangsan, taps the drawer's setting entry and returns the activity that opens
     * next.
     */
    private static Activity more() {
        Activity main = loginToMain("zhangsan", "123456");
        main.findViewById(R.id.main_menu_setting).performClick();
        return next(main);
    }
}
