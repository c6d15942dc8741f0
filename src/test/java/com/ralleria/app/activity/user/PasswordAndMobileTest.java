/*
 * Tests the two profile forms that change credentials: the new password, reached from the
 * profile's popup menu, and the new mobile, reached from the mobile row. Both forms validate on
 * the device into TextInputLayout errors before any dialog opens, then submit through a
 * confirmation dialog. The server then refuses a wrong old password, a wrong login password or a
 * wrong code with a toast. The mobile tests read the texted code from server().lastText, so the
 * code request must succeed before a code can be typed.
 */
package com.ralleria.app.activity.user;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.ralleria.app.activity.user.ProfileTest.right;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the profile: a new password (the old one checked, the new one logs in); a new mobile with its verification code and timer; the forms' checks. */
public class PasswordAndMobileTest extends AppHarness {

    @Test
    public void aNewPasswordEndsTheSessionAndThenLogsIn() {
        Activity form = passwordForm(profile());
        type(form, R.id.et_pwd_old, "123456");
        type(form, R.id.et_pwd_first, "abcdef");
        type(form, R.id.et_pwd_second, "abcdef");
        submit(form);
        // A changed password ends the session: the next activity is the login screen, and the
        // success toast is among those shown.
        Activity login = next(form);
        assertTrue(login instanceof UserLoginActivity);
        assertTrue(ShadowToast.showedToast("密码修改成功"));

        // The old password is now refused and the login screen stays open, while the new one
        // reaches the main screen.
        Activity old = typeLogin("zhangsan", "123456");
        assertTrue(waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(old.isFinishing());
        assertTrue(loginToMain("zhangsan", "abcdef") instanceof MainActivity);
    }

    @Test
    public void aNewMobileTakesTheCodeTextedToItWhileTheTimerRuns() {
        Activity profile = profile();
        profile.findViewById(R.id.user_info_mobile).performClick();
        Activity form = next(profile);
        type(form, R.id.et_phone, "13911112222");
        type(form, R.id.et_pwd, "123456");
        // With an eleven-digit number and the right login password, the request texts a code and
        // starts the timer.
        form.findViewById(R.id.btn_check_code).performClick();
        TextView timer = (TextView) form.findViewById(R.id.tv_time);
        // The timer appears at 60 and the request button turns INVISIBLE; within three seconds the
        // timer must count down to 59.
        assertTrue(waitFor(() -> timer.getVisibility() == View.VISIBLE && "60秒后可重新获取".equals(timer.getText().toString()), 5000));
        assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.btn_check_code).getVisibility());
        assertTrue(waitFor(() -> "59秒后可重新获取".equals(timer.getText().toString()), 3000));

        // The code is the first run of six digits in the last text the server sent to the new
        // number; find must succeed before group is read.
        Matcher code = Pattern.compile("\\d{6}").matcher(server().lastText("13911112222"));
        assertTrue(code.find());
        type(form, R.id.et_check, code.group());
        submit(form);
        assertTrue(waitFor(form::isFinishing, 5000));
        // the profile hears of the change and asks the server again
        assertTrue(waitFor(() -> "13911112222".equals(right(profile, R.id.user_info_mobile)), 5000));
    }

    @Test
    public void thePasswordFormStopsEmptyUnchangedShortAndDifferingPasswordsAndTheServerAWrongOldOne() {
        Activity form = passwordForm(profile());
        // Each step fills one more field, so each assertion shows which check runs next: empty
        // old, empty new, empty repeat, new equal to old, new under six characters, then new and
        // repeat differing.
        assertStopped(form, R.id.ly_pwd_old, "请输入当前密码");
        type(form, R.id.et_pwd_old, "123456");
        assertStopped(form, R.id.ly_pwd_first, "请输入新密码");
        type(form, R.id.et_pwd_first, "123456");
        assertStopped(form, R.id.ly_pwd_second, "请再次输入新密码");
        type(form, R.id.et_pwd_second, "123456");
        // All three fields are 123456 here, so the equal-to-old check fires on the new field
        // before the repeat is compared.
        assertStopped(form, R.id.ly_pwd_first, "新密码不能与当前密码相同");
        type(form, R.id.et_pwd_first, "abcde");
        // Five characters, one short of the six-character minimum.
        assertStopped(form, R.id.ly_pwd_first, "新密码长度不能少于6位");
        type(form, R.id.et_pwd_first, "abcdef");
        assertStopped(form, R.id.ly_pwd_second, "两次输入的新密码不一致");

        // Input that is valid on the device but has a wrong old password reaches the server, whose
        // refusal keeps the form open.
        type(form, R.id.et_pwd_old, "000000");
        type(form, R.id.et_pwd_second, "abcdef");
        submit(form);
        assertTrue(waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(form.isFinishing());
    }

    @Test
    public void theMobileFormStopsABadNumberNoPasswordAndAShortCodeAndTheServerAWrongPasswordOrCode() {
        Activity profile = profile();
        profile.findViewById(R.id.user_info_mobile).performClick();
        Activity form = next(profile);
        // Ten digits are refused with the phone error, and the password is not looked at yet; the
        // eleven-digit number below passes.
        type(form, R.id.et_phone, "1391111222");
        form.findViewById(R.id.btn_check_code).performClick();
        assertEquals("请输入支持接收短信的手机号", error(form, R.id.ly_phone));
        type(form, R.id.et_phone, "13911112222");
        form.findViewById(R.id.btn_check_code).performClick();
        assertEquals("请输入登陆密码", error(form, R.id.ly_pwd));

        type(form, R.id.et_pwd, "000000");
        form.findViewById(R.id.btn_check_code).performClick();
        // The server refuses a wrong login password, and the request button stays visible, so no
        // timer started.
        assertTrue(waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_check_code).getVisibility());

        type(form, R.id.et_pwd, "123456");
        form.findViewById(R.id.btn_check_code).performClick();
        assertTrue(waitFor(() -> form.findViewById(R.id.tv_time).getVisibility() == View.VISIBLE, 5000));
        // Five digits fail the six-digit check before anything is sent.
        type(form, R.id.et_check, "12345");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入6位数字验证码", error(form, R.id.ly_check));
        // Keeps only the digits of the last text. The typed code is then whichever of 000000 and
        // 111111 differs from that digit string, so it is wrong in every case.
        String code = server().lastText("13911112222").replaceAll("\\D", "");
        type(form, R.id.et_check, code.equals("000000") ? "111111" : "000000");
        submit(form);
        assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(form.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static Activity profile() {
        Activity main = loginToMain("zhangsan", "123456");
        main.findViewById(R.id.main_menu_myinfo).performClick();
        Activity profile = next(main);
        assertTrue(waitFor(() -> "张三".equals(right(profile, R.id.user_info_name)), 5000));
        return profile;
    }

    /** The profile's menu → its only entry, the new password. */
    private static Activity passwordForm(Activity profile) {
        // The menu opens as a popup window, so its list is looked up inside the latest popup's
        // content view.
        shadowOf(profile).clickMenuItem(R.id.main_menu_more);
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Row 0 is built from the adapter so its label can be checked before it is clicked as item
        // 0.
        View row = menu.getAdapter().getView(0, null, menu);
        assertEquals("修改密码", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        menu.performItemClick(row, 0, 0);
        return next(profile);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The submit button, then yes in the dialog that asks. */
    private static void submit(Activity form) {
        form.findViewById(R.id.btn_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
    }

    private static void assertStopped(Activity form, int layout, String error) {
        // Clearing the dialog shadow first means the null check proves this click opened no
        // confirmation.
        ShadowDialog.reset();
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(error, error(form, layout));
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    private static String error(Activity form, int layout) {
        // valueOf turns a missing error into "null", so an expected message never matches a field
        // that shows no error.
        return String.valueOf(((TextInputLayout) form.findViewById(layout)).getError());
    }
}
