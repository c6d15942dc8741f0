/*
 * Drives the join-a-company flow through the app's screens against a running server, and checks
 * the form's own guards. accountInForm registers a fresh account over HTTP, logs it in and walks
 * main → profile → join row, so the tests that use it start from an account in no company. The
 * member case instead logs in an existing account and finds the row gone. The form needs the code
 * checked before submit, and submit asks in a dialog before it sends. type and assertStopped are
 * the steps the guard checks share.
 */
package com.ralleria.app.activity.user;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

import static com.ralleria.app.activity.user.ProfileTest.right;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Joining a company by its code from the profile of an account that is in none: the check, then the join; the form's checks. */
public class AccountInTest extends AppHarness {

    /**
     * A code the server knows: checking it fills the company name with 示例商贸有限公司.
     */
    private static final String CODE = "SLMY20240001";

    @Test
    public void anAccountInNoCompanyChecksTheCodeAndAsksToJoin() throws Exception {
        Activity form = accountInForm();
        type(form, R.id.et_company_code, CODE);
        form.findViewById(R.id.btn_check_code).performClick();
        TextView company = (TextView) form.findViewById(R.id.tv_company_name);
        assertTrue(waitFor(() -> "示例商贸有限公司".equals(company.getText().toString()), 5000));
        type(form, R.id.et_company_remark, "我是新来的销售赵六");
        form.findViewById(R.id.btn_submit).performClick();
        // Submit opens a confirmation dialog, and only its positive button sends the join. After
        // that the form finishes and the success toast shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(waitFor(form::isFinishing, 5000));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFormStopsAShortCodeAnUncheckedOneAndNoRemarkAndTheServerAnUnknownCode() throws Exception {
        Activity form = accountInForm();
        // Eleven characters, one short of the twelve the form demands, so the check is refused on
        // the device.
        type(form, R.id.et_company_code, "SLMY2024000");
        assertStopped(form, R.id.btn_check_code, "请输入12位企业编号！");
        // Twelve characters pass the local check, so this unknown code reaches the server, whose
        // refusal shows as a toast. The code stays unchecked, so submit is still stopped.
        type(form, R.id.et_company_code, "SLMY20249999");
        form.findViewById(R.id.btn_check_code).performClick();
        assertTrue(waitFor(() -> "企业号不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertStopped(form, R.id.btn_submit, "请先核对企业编号！");

        type(form, R.id.et_company_code, CODE);
        form.findViewById(R.id.btn_check_code).performClick();
        // Any company name marks the code as checked. With no remark typed, submit is then stopped
        // for the remark instead.
        assertTrue(waitFor(() -> ((TextView) form.findViewById(R.id.tv_company_name)).getText().length() > 0, 5000));
        assertStopped(form, R.id.btn_submit, "请输入验证信息！");
        // a code changed after the check is checked again
        type(form, R.id.et_company_remark, "我是新来的销售赵六");
        // With the remark filled in, the changed code is the only thing left to stop submit.
        type(form, R.id.et_company_code, "SLMY20240002");
        assertStopped(form, R.id.btn_submit, "请先核对企业编号！");
    }

    @Test
    public void aMemberOfACompanyIsNotOfferedTheJoin() {
        Activity main = loginToMain("zhangsan", "123456");
        main.findViewById(R.id.main_menu_myinfo).performClick();
        Activity profile = next(main);
        assertTrue(waitFor(() -> "张三".equals(right(profile, R.id.user_info_name)), 5000));
        // An account already in a company finds the join row GONE, so the flow cannot start.
        assertEquals(View.GONE, profile.findViewById(R.id.user_account_in).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** A new account (registered through the server's API), logged in, its profile → the join row. */
    private static Activity accountInForm() throws Exception {
        // Registered straight through the server, so the account is in no company and the join row
        // shows.
        register("13955556666", "赵六", "secret1");
        Activity main = loginToMain("13955556666", "secret1");
        main.findViewById(R.id.main_menu_myinfo).performClick();
        Activity profile = next(main);
        assertTrue(waitFor(() -> "赵六".equals(right(profile, R.id.user_info_name)), 5000));
        View row = profile.findViewById(R.id.user_account_in);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        return next(profile);
    }

    /**
     * Clearing the dialog shadow first means a null latest dialog proves this click opened none.
     * The toast, the missing dialog and the unfinished activity together show the input was
     * stopped before any confirmation.
     */
    private static void assertStopped(Activity form, int button, String toast) {
        ShadowDialog.reset();
        form.findViewById(button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(form.isFinishing());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void register(String mobile, String name, String password) throws Exception {
        // The password is sent as its MD5 in lowercase hex. BigInteger with signum 1 reads the 16
        // bytes as positive, and %032x pads leading zeros back, so a digest starting with byte
        // 0x0a still yields 32 characters, not 31.
        String digest = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))));
        // The base address comes from the api.url system property, which must be set before the
        // test runs.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.url") + "/us/app/account/register.action").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is written and closed before the response code is read. Only the name is
        // URL-encoded.
        try (OutputStream out = c.getOutputStream()) {
            out.write(("mobile=" + mobile + "&name=" + URLEncoder.encode(name, "UTF-8") + "&digest=" + digest).getBytes("UTF-8"));
        }
        // Any status but 200 fails the test. Closing the response stream then releases the
        // connection.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
