/*
 * Drives the registration screen under Robolectric, starting from the splash screen and then the
 * login screen. One test registers a new mobile, passes the result back to the login screen and
 * logs in with it. One test fills the form with four bad inputs in turn, and one submits a mobile
 * the server already has. openRegister stores the start request in the request field, and back
 * later replays that request with the register screen's result. So openRegister must run before
 * back in every test that uses both.
 */
package com.ralleria.app.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.MainActivity;
import com.ralleria.app.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration from the login screen: a new account that then logs in; the form's checks; a mobile already registered. */
public class RegisterTest extends AppHarness {

    @Test
    public void aNewAccountRegisteredFromTheLoginScreenLogsIn() {
        // The splash screen leads to the login screen, which all three tests start from.
        Activity login = next(launch(SplashActivity.class, null));
        Activity register = openRegister(login);
        fill(register, "13912345678", "赵六", "secret1", "secret1");
        register.findViewById(R.id.btn_register).performClick();
        // Registration waits on the server, so the test polls up to 5000 ms for the screen to
        // finish instead of asserting at once.
        assertTrue(waitFor(register::isFinishing, 5000));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Without replaying the result, the login screen never receives the registered mobile, and
        // the username check below fails.
        back(login, register);
        assertEquals("13912345678", text(login, R.id.et_login_username));

        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        Activity main = next(login);
        assertTrue(main instanceof MainActivity);
    }

    @Test
    public void theFormStopsABadMobileAnEmptyNameAShortPasswordAndTwoDifferentOnes() {
        Activity register = openRegister(next(launch(SplashActivity.class, null)));
        // Each row breaks exactly one rule: a ten-digit mobile, a blank name, a five-character
        // password, then two passwords that differ. The other fields stay valid, so only the named
        // field reports an error.
        assertRefused(register, new String[] {"1391234567", "赵六", "secret1", "secret1"}, R.id.et_register_phone, "请输入正确的手机号");
        assertRefused(register, new String[] {"13912345678", " ", "secret1", "secret1"}, R.id.et_register_name, "请输入姓名");
        assertRefused(register, new String[] {"13912345678", "赵六", "12345", "12345"}, R.id.et_register_password, "密码至少6位");
        assertRefused(register, new String[] {"13912345678", "赵六", "secret1", "secret2"}, R.id.et_register_password_again, "两次输入的密码不一致");
    }

    @Test
    public void theServerRefusesAMobileAlreadyRegistered() {
        Activity register = openRegister(next(launch(SplashActivity.class, null)));
        // zhangsan's mobile
        fill(register, "13800000002", "赵六", "secret1", "secret1");
        register.findViewById(R.id.btn_register).performClick();
        // The server's refusal arrives later as a toast, so it is polled for. The screen stays
        // open so the mobile can be changed.
        assertTrue(waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(register.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private Intent request;

    private Activity openRegister(Activity login) {
        login.findViewById(R.id.btn_register).performClick();
        // The request is only peeked, so next can still create the screen. back later needs this
        // exact request to route the result to the login screen.
        request = shadowOf(login).peekNextStartedActivityForResult().intent;
        Activity register = next(login);
        assertTrue(register instanceof UserRegisterActivity);
        return register;
    }

    /** Hands the register screen's result back to the login screen, as the system does. */
    private void back(Activity login, Activity register) {
        shadowOf(login).receiveResult(request, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
    }

    private static void fill(Activity register, String... values) {
        int[] ids = {R.id.et_register_phone, R.id.et_register_name, R.id.et_register_password, R.id.et_register_password_again};
        // values needs at least four entries, in the order phone, name, password, repeat. A
        // shorter array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < ids.length; i++) ((EditText) register.findViewById(ids[i])).setText(values[i]);
    }

    private static void assertRefused(Activity register, String[] values, int field, String error) {
        fill(register, values);
        register.findViewById(R.id.btn_register).performClick();
        EditText e = (EditText) register.findViewById(field);
        // String.valueOf turns the CharSequence error into a comparable string. A missing error
        // becomes the text null and fails the check.
        assertEquals(error, String.valueOf(e.getError()));
        assertTrue(e.hasFocus());
        assertFalse(register.isFinishing());
        // Clears the error so the shared register screen is left as it was before the next check.
        e.setError(null);
    }
}
