/*
 * Tests the user's own profile screen against the server. It checks the rows shown, new name, sex
 * and portrait (which must reach the drawer's row and survive a reopen), the empty-name guard, and
 * account deletion. Before each test, external storage is reported mounted and a temporary folder
 * gets an 8x8 PNG, me.png, whose path goes into the image.dir system property. clearSettings
 * removes that property and any proxy settings afterwards, since system properties outlive the
 * test. The portrait path runs album pick → crop intent → upload, and the shown bitmaps are told
 * apart by their size. right is also imported by the other tests in this package.
 */
package com.ralleria.app.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.ralleria.app.AppContext;
import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.model.entity.User;
import com.selvivio.customwidget.tableview.TableView_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's own profile from the drawer: what it shows, a new portrait, name and sex, the drawer's row; deleting the account. */
public class ProfileTest extends AppHarness {

    /** The side of the square picture the crop screen writes: distinct from the avatar resources' sizes. */
    private static final int PORTRAIT = 20;

    /**
     * A fresh folder for each test, deleted by JUnit afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUpDevice() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = folder.newFolder("pictures");
        try (OutputStream out = new FileOutputStream(new File(dir, "me.png"))) {
            // An 8x8 picture, so its size cannot be mistaken for the 20x20 portrait the crop step
            // writes.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("image.dir", dir.getPath());
    }

    @After
    public void clearSettings() {
        System.clearProperty("image.dir");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void theProfileShowsTheUserAndTakesANewPortraitNameAndSexWhichTheDrawerFollows() throws Exception {
        // the app's picture host is reached through the server as an HTTP proxy, as in the README's start
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy points at the test server's own port.
        System.setProperty("http.proxyPort", String.valueOf(server().port()));
        Activity main = loginToMain("zhangsan", "123456");
        // The drawer's row shows the user's name on its left label.
        assertEquals("张三", left(main, R.id.main_menu_myinfo));
        Activity profile = openProfile(main);
        assertEquals("男", right(profile, R.id.user_info_sex));
        assertEquals("示例商贸有限公司", right(profile, R.id.user_info_company));
        assertEquals("销售一部", right(profile, R.id.user_info_department));
        assertEquals("13800000002", right(profile, R.id.user_info_mobile));

        // the name
        profile.findViewById(R.id.user_info_name).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_content)).setText("张小三");
        input.findViewById(R.id.ui_dialog_positive).performClick();
        // The profile row, the header name and the drawer row on the main screen must all follow
        // the new name.
        assertTrue(waitFor(() -> "张小三".equals(right(profile, R.id.user_info_name)), 5000));
        assertEquals("张小三", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(waitFor(() -> "张小三".equals(left(main, R.id.main_menu_myinfo)), 5000));

        // the sex
        profile.findViewById(R.id.user_info_sex).performClick();
        // Item 1 of the dialog's list is picked, which must turn the sex into 女.
        listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 1);
        assertTrue(waitFor(() -> "女".equals(right(profile, R.id.user_info_sex)), 5000));

        // the portrait: a picture from the album, cropped by the system's crop screen, then uploaded
        profile.findViewById(R.id.btn_edit_avatar).performClick();
        // Peeked before next, so the request can be answered once the album screen has chosen.
        ShadowActivity.IntentForResult pick = shadowOf(profile).peekNextStartedActivityForResult();
        Activity picker = next(profile);
        // Tapping the album list's first picture sets the picker's result, which receiveResult
        // passes back to the profile.
        listIn(picker.getWindow().getDecorView()).performItemClick(null, 0, 0);
        shadowOf(profile).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Answering the album result starts the crop screen. Its intent is taken off the queue, so
        // later reads see only newer activities.
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop intent names its output file by Uri. The test makes the parent folders and
        // writes a 20x20 PNG there before reporting RESULT_OK.
        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        cropped.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(PORTRAIT, PORTRAIT, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        // The cached user's portrait address changes once the upload returns a keyId beginning
        // with f.
        assertTrue(waitFor(() -> me().getPortrait() != null && me().getPortrait().contains("keyId=f"), 5000));
        // Everything after "keyId=" (6 characters) is the file key, e.g. "...?keyId=f12" gives
        // "f12". Downloading that key must return exactly the bytes written.
        String key = me().getPortrait().substring(me().getPortrait().indexOf("keyId=") + 6);
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), download(key));
        // Both the profile avatar and the drawer row's icon must end up showing the 20x20 bitmap.
        assertTrue(waitFor(() -> showsPortrait((ImageView) profile.findViewById(R.id.iv_avatar)), 5000));
        assertTrue(waitFor(() -> showsPortrait(((TableView_2) main.findViewById(R.id.main_menu_myinfo)).getTableIconImage()), 5000));

        // the server keeps all three
        profile.finish();
        // The profile reopened from the drawer is reloaded from the server, so the new name and
        // sex must have been stored there.
        Activity again = openProfile(main, "张小三");
        assertEquals("女", right(again, R.id.user_info_sex));
    }

    @Test
    public void theNameDialogStopsAnEmptyName() {
        Activity profile = openProfile(loginToMain("zhangsan", "123456"));
        profile.findViewById(R.id.user_info_name).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_content)).setText("");
        input.findViewById(R.id.ui_dialog_positive).performClick();
        assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals("张三", right(profile, R.id.user_info_name));
    }

    @Test
    public void deletingTheAccountStopsAnEmptyPasswordRefusesAWrongOneAndWithTheRightOneLogsOut() {
        Activity profile = openProfile(loginToMain("lisi", "123456"), "李四");
        // An empty password is stopped with a toast; a wrong one is refused by the server, and the
        // session stays.
        deleteWith(profile, "");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        deleteWith(profile, "654321");
        assertTrue(waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(AppContext.instance().isLogin());

        // The right password deletes the account, ends the session and opens the login screen.
        deleteWith(profile, "123456");
        Activity login = next(profile);
        assertTrue(login instanceof UserLoginActivity);
        assertFalse(AppContext.instance().isLogin());
        // the account is gone
        Activity again = typeLogin("lisi", "123456");
        assertTrue(waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(again.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static Activity openProfile(Activity main) {
        return openProfile(main, "张三");
    }

    private static Activity openProfile(Activity main, String name) {
        main.findViewById(R.id.main_menu_myinfo).performClick();
        Activity profile = next(main);
        assertTrue(waitFor(() -> name.equals(right(profile, R.id.user_info_name)), 5000));
        return profile;
    }

    private static void deleteWith(Activity profile, String password) {
        profile.findViewById(R.id.btn_delete).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_content)).setText(password);
        input.findViewById(R.id.ui_dialog_positive).performClick();
    }

    private static User me() {
        return (User) AppContext.instance().getMemCache(AppContext.KEY_USER);
    }

    private static byte[] download(String key) throws Exception {
        try (InputStream in = new URL(System.getProperty("api.url") + "/us/com/file.action?keyId=" + key).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies until read returns -1 at the end of the stream; read into a non-empty buffer
            // never returns 0.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** Whether the view shows, behind Glide's cross-fade, a bitmap of the uploaded portrait's size rather than a resource. */
    private static boolean showsPortrait(ImageView view) {
        Drawable d = view.getDrawable();
        // Layer 1 of Glide's cross-fade is the incoming image. getCurrent then unwraps drawables
        // that delegate to another.
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1);
        d = d == null ? null : d.getCurrent();
        // Only a Glide bitmap 20 pixels square counts, so neither the 8x8 album picture nor a
        // resource avatar passes.
        return d instanceof GlideBitmapDrawable && ((GlideBitmapDrawable) d).getBitmap().getWidth() == PORTRAIT
                && ((GlideBitmapDrawable) d).getBitmap().getHeight() == PORTRAIT;
    }

    /**
     * Reads the left label of the table row with the given id; right below does the same for the
     * right label.
     */
    static String left(Activity a, int table) {
        return ((TextView) a.findViewById(table).findViewById(R.id.table_layout_left_text)).getText().toString();
    }

    static String right(Activity a, int table) {
        return ((TextView) a.findViewById(table).findViewById(R.id.table_layout_right_text)).getText().toString();
    }
}
