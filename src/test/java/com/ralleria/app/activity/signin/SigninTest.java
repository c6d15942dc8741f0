/*
 * UI tests of sign-ins. Before each test, the location singleton is rebuilt, external storage is
 * marked mounted, and an 8x8 PNG is written to a temporary folder whose path is stored in the
 * system property image.dir. The location is also given through system properties, and setLocation
 * and the After method set and clear these. The main test saves a sign-in with a place and a
 * photo, then starts the service the app asked for by hand. It then checks the list, the detail
 * and the server's record, fetched over HTTP. The second test checks the form's refusals when the
 * text or the place is missing.
 */
package com.ralleria.app.activity.signin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.service.ServerTaskService;
import com.selvivio.location.manager.MainLocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-ins: a new one with its place and a photo, the list and its detail; the form's checks. */
public class SigninTest extends AppHarness {

    /**
     * JUnit deletes this folder and the PNG after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUpDevice() throws Exception {
        // the location client kept in a static by an earlier test's application is dropped
        ReflectionHelpers.setStaticField(MainLocationManager.class, "mBaiduLocationManager", null);
        // Runs after the reset above, so the new instance is the one set up.
        MainLocationManager.getInstance().initBaiduLocation();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = folder.newFolder("pictures");
        // The quality argument does not matter for PNG, which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(new File(dir, "door.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("image.dir", dir.getPath());
    }

    @After
    public void clearSettings() {
        // All four are cleared, so a test that sets no location, such as the checks test, starts
        // without one.
        for (String p : new String[] {"image.dir", "location.latitude", "location.longitude", "location.address"}) {
            System.clearProperty(p);
        }
    }

    @Test
    public void aSignInWithItsPlaceAndAPhotoShowsInTheListAndItsDetail() {
        // Set before the form opens, so the form can show this place.
        setLocation("22.54", "113.95", "广东省深圳市南山区科苑路15号");
        Activity main = loginToMain("zhangsan", "123456");
        Activity input = quickOption(main, R.id.ly_quickoption_signin);
        // The place comes in after the form opens, so this waits until the address is shown.
        assertTrue(waitFor(() -> shown(input, "广东省深圳市南山区科苑路15号"), 5000));
        ((EditText) input.findViewById(R.id.input_signin_content)).setText("到深圳客户处拜访");
        pickFirstPicture(input);
        // One picture picked gives one photo; photoCount leaves out the add tile.
        assertEquals(1, photoCount(input));
        save(input);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // Robolectric only records that a service was started, so the service is run here before
        // its result is checked on the server.
        runStartedService();

        main.findViewById(R.id.main_menu_signin).performClick();
        Activity list = next(main);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycleView);
        // Two rows are expected, and the new sign-in is the first child, as the next line reads
        // it.
        assertTrue(waitFor(() -> count(rows) == 2, 5000));
        assertEquals("到深圳客户处拜访", ((TextView) rows.getChildAt(0).findViewById(R.id.text_listitem_name)).getText().toString());
        rows.getChildAt(0).performClick();
        Activity detail = next(list);
        assertTrue(waitFor(() -> "到深圳客户处拜访".equals(read(detail, R.id.read_signin_content)), 5000));
        assertEquals("广东省深圳市南山区科苑路15号", read(detail, R.id.read_signin_address));
        // The sign-in time is checked only for its shape, yyyy-MM-dd HH:mm:ss, because its value
        // depends on when the test runs.
        assertTrue(read(detail, R.id.read_signin_sigintime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // The record's id is read by reflection from the entity field of the detail's fragment.
        String id = ReflectionHelpers.getField(ReflectionHelpers.getField(taggedFragment(detail), "entity"), "id");
        // Polls the server until the sign-in's photo list has a first entry that begins with f.
        assertTrue(waitFor(() -> get("signin!getDetail.action?keyId=" + id).contains("\"photoList\":[\"f"), 5000));
    }

    // ---------------------------------------------------------------- the form's checks

    @Test
    public void theFormStopsAnEmptyTextAndAMissingPlace() {
        // No setLocation here, so the form has no place.
        Activity input = quickOption(loginToMain("zhangsan", "123456"), R.id.ly_quickoption_signin);
        // no location fix: the place stays empty
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        // The empty text is reported before the missing place.
        assertRefused(input, "不能为空！");
        ((EditText) input.findViewById(R.id.input_signin_content)).setText("到深圳客户处拜访");
        assertRefused(input, "定位信息不能为空！");
    }

    // ---------------------------------------------------------------- helpers

    private static void save(Activity input) {
        // The reset makes the latest dialog the save's confirmation. Its positive button sends the
        // form, which must then finish within 5000 ms.
        ShadowDialog.reset();
        shadowOf(input).clickMenuItem(R.id.main_menu_save);
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(waitFor(input::isFinishing, 5000));
    }

    /** The photo grid's add tile → "from the album" → the picker → its first picture → done → back in the form. */
    private static void pickFirstPicture(Activity input) {
        // The grid must be shown, and its position 0 is the add tile while no photo has been
        // picked.
        GridView grid = (GridView) input.findViewById(R.id.input_signin_photo);
        assertTrue(grid.isShown());
        grid.performItemClick(null, 0, 0);
        ListView how = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
        // The first item of the dialog's list is "from the album".
        how.performItemClick(null, 0, 0);
        // The request is read before the picker is taken, so its intent is still at hand for
        // receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(input).peekNextStartedActivityForResult();
        Activity picker = next(input);
        ListView pictures = find(picker.getWindow().getDecorView(), ListView.class, null);
        pictures.performItemClick(null, 0, 0);
        find(picker.getWindow().getDecorView(), Button.class, "完成").performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself, so the picker's
        // code and intent are handed to the form here.
        shadowOf(input).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static int photoCount(Activity input) {
        // One less than the grid's count, because the grid also holds the add tile.
        return ((GridView) input.findViewById(R.id.input_signin_photo)).getAdapter().getCount() - 1;
    }

    /** Runs the service the app started, as the platform would. */
    private static void runStartedService() {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The wait's result is not checked here; the assertion below reports a missing service.
        waitFor(() -> app.peekNextStartedService() != null, 5000);
        Intent intent = app.getNextStartedService();
        assertNotNull("no service started", intent);
        assertEquals(ServerTaskService.class.getName(), intent.getComponent().getClassName());
        // startCommand runs the service's start at once on the test thread, with flags 0 and start
        // id 1.
        Robolectric.buildService(ServerTaskService.class, intent).create().startCommand(0, 1);
    }

    private static Object taggedFragment(Activity screen) {
        // Returns the fragment tagged "FLAG_TAG", or null when there is none.
        return ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("FLAG_TAG");
    }

    private static boolean shown(Activity a, String text) {
        return find(a.getWindow().getDecorView(), TextView.class, text) != null;
    }

    private static void setLocation(String latitude, String longitude, String address) {
        System.setProperty("location.latitude", latitude);
        System.setProperty("location.longitude", longitude);
        System.setProperty("location.address", address);
    }

    /** Asks the server as zhangsan, as another device would. */
    private static String get(String action) {
        try {
            // The digest is the MD5 of the password as lowercase hex. %032x puts back the leading
            // zeros that BigInteger drops, so it is always 32 characters.
            String digest = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("123456".getBytes(StandardCharsets.UTF_8))));
            // Actions here already carry a "?" with a query, so the user and digest are added with
            // "&".
            URL url = new URL(System.getProperty("api.url") + "/us/app/" + action + "&u=zhangsan&digest=" + digest);
            try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8")) {
                // The "\A" delimiter makes the whole answer one token, so next returns the full
                // body.
                return s.useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            // Checked errors from MD5, the URL or the read are rethrown unchecked, so any failure
            // ends the test.
            throw new IllegalStateException(e);
        }
    }
}
