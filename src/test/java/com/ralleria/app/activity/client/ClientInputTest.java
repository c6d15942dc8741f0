/*
 * Robolectric tests of the client form, reached through the main screen's quick menu for a new
 * client and through a detail's edit menu for an existing one. Each test gets a fresh location
 * manager and a temporary picture folder named in the image.dir property; setLocation fills
 * optional location properties, and teardown clears all of them and empties the folder. A test
 * fills fields, picks pictures or a map place in child activities, whose results are fed back by
 * hand with receiveResult, and saves through the confirmation dialog. It then checks the screens
 * that follow, and the server state through direct posts to its actions.
 */
package com.ralleria.app.activity.client;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralleria.app.AppHarness;
import com.ralleria.app.R;
import com.ralleria.app.activity.common.DetailActivity;
import com.ralleria.app.activity.common.InputActivity;
import com.ralleria.app.activity.client.activity.ClientListActivity;
import com.ralleria.app.base.v2.RecycleBaseAdapter;
import com.ralleria.app.model.base.NameEntity;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.selvivio.location.manager.MainLocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The client form: a new client from the main screen's quick menu, and the edit from a client's detail. */
public class ClientInputTest extends AppHarness {

    /**
     * The folder is made in setUpDevice, filled by picture and emptied in clearSettings, so
     * pictures never leak from one test into the next.
     */
    private File imageDir;

    @Before
    public void setUpDevice() throws Exception {
        // a fresh process: the location client kept in a static by an earlier test's application
        // is dropped, and this application's manager (made at its start) builds its own
        ReflectionHelpers.setStaticField(MainLocationManager.class, "mBaiduLocationManager", null);
        MainLocationManager.getInstance().initBaiduLocation();
        // The folder path is published through image.dir before login, so the picker opened later
        // reads from this folder.
        imageDir = Files.createTempDirectory("pictures").toFile();
        System.setProperty("image.dir", imageDir.getPath());
    }

    @After
    public void clearSettings() {
        // All four properties are cleared, including ones a test never set; clearing an absent
        // property does nothing.
        for (String p : new String[] {"image.dir", "location.latitude", "location.longitude", "location.address"}) {
            System.clearProperty(p);
        }
        // listFiles does not descend into subfolders, and the directory itself is removed only if
        // it is empty.
        for (File f : imageDir.listFiles()) {
            f.delete();
        }
        imageDir.delete();
    }

    @Test
    public void aNewClientShowsInTheListAndInItsDetail() throws Exception {
        // The location and the picture are set up before login, so they are in place when the
        // address button and the picker are used.
        setLocation("22.54", "113.95", "广东省深圳市南山区科苑路15号");
        picture("shop.png");
        Activity main = loginToMain("admin", "admin123");
        Activity input = newClientForm(main);
        field(input, R.id.input_client_name, "深圳新客户");
        input.findViewById(R.id.input_client_category).performClick();
        // The choices appear in a CommonDialog, so the test waits until that dialog is both latest
        // and showing before reading its ListView.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ListView choices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
        // Position 1 of the choices is 普通客户, as the next assertion confirms.
        choices.performItemClick(null, 1, 1);
        assertEquals("普通客户", read(input, R.id.input_client_category));
        // The right image of the address row fills the address from the location set above; the
        // fill is asynchronous, hence the wait.
        input.findViewById(R.id.input_client_address).findViewById(R.id.widget_input_right_image).performClick();
        assertTrue(waitFor(() -> !field(input, R.id.input_client_address).isEmpty(), 5000));
        pickFirstPicture(input);
        // A picture was picked, so save returns the upload screen rather than null.
        Activity upload = save(input);
        assertTrue(input.isFinishing());

        // the picture is uploaded for the new client, then its overview opens
        Activity table = next(upload);
        // The class is compared exactly, so a subclass of DetailActivity would fail.
        assertEquals(DetailActivity.class, table.getClass());
        assertTrue(waitFor(() -> "深圳新客户".equals(((TextView) table.findViewById(R.id.table_client_name)).getText().toString()), 5000));
        // No industry was chosen, so the remark holds only the bracketed category and the address.
        assertEquals("[普通客户] 广东省深圳市南山区科苑路15号", ((TextView) table.findViewById(R.id.table_client_remark)).getText().toString());
        table.findViewById(R.id.table_client).performClick();
        Activity detail = next(table);
        assertTrue(waitFor(() -> "深圳新客户".equals(read(detail, R.id.read_client_name)), 5000));
        assertEquals("广东省深圳市南山区科苑路15号", read(detail, R.id.read_client_address));
        assertEquals("普通客户", read(detail, R.id.read_client_category));
        assertEquals(1, ((GridView) detail.findViewById(R.id.read_client_photo)).getAdapter().getCount());

        main.findViewById(R.id.main_menu_client).performClick();
        Activity list = next(main);
        assertTrue(list instanceof ClientListActivity);
        // listNames reads the adapter's data, so a new client below the visible rows is still
        // found.
        assertTrue(waitFor(() -> listNames(list).contains("深圳新客户"), 5000));
    }

    @Test
    public void editingAClientFromItsDetailSavesAndShowsTheChange() {
        Activity detail = clientDetail(loginToMain("admin", "admin123"));
        Activity input = editForm(detail);
        // The form opens prefilled with the seeded phone number of client 1001.
        assertEquals("010-88880001", field(input, R.id.input_client_tel));
        field(input, R.id.input_client_tel, "010-12345678");
        save(input);
        assertTrue(waitFor(() -> "010-12345678".equals(read(detail, R.id.read_client_tel)), 5000));
        // The change is also checked on the server, not only on the detail screen.
        assertEquals("010-12345678", detail("1001").get("tel").getAsString());
        assertEquals("北京华远科技有限公司", read(detail, R.id.read_client_name));
    }

    @Test
    public void anEmptyClientNameIsStoppedByTheFormAndNothingIsPosted() {
        Activity input = newClientForm(loginToMain("admin", "admin123"));
        field(input, R.id.input_client_address, "科苑路15号");
        // The save button is pressed directly instead of through save, because the form must stop
        // before any confirmation dialog appears.
        input.findViewById(R.id.btn_save).performClick();
        assertEquals("客户名称不能为空！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // A wait that never succeeds simply idles for 500 ms, giving a delayed finish or post time
        // to show up before the checks.
        waitFor(() -> false, 500);
        assertFalse(input.isFinishing());
        // The server still holds exactly the three seeded clients.
        assertEquals(3, post("client!getList.action", "pageIndex=1&pageSize=20").getAsJsonObject("data").get("totalCount").getAsInt());
    }

    @Test
    public void withoutALocationFixTheAddressStaysEmptyAndTheUserIsTold() {
        Activity input = newClientForm(loginToMain("admin", "admin123"));
        input.findViewById(R.id.input_client_address).findViewById(R.id.widget_input_right_image).performClick();
        // No location properties are set in this test, so the address button ends in a toast
        // instead of an address.
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未设置定位"));
        assertEquals("", field(input, R.id.input_client_address));
        // A dialog shown while the form locates is closed again when locating fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPickedPictureIsUploadedAndKeptWhenTheClientIsEditedAgain() throws Exception {
        // The first picture is written before the form opens its picker.
        picture("front.png");
        Activity detail = clientDetail(loginToMain("admin", "admin123"));
        Activity input = editForm(detail);
        pickFirstPicture(input);
        Activity upload = save(input);
        assertTrue(waitFor(() -> upload.isFinishing(), 10000));
        assertTrue(waitFor(() -> ((GridView) detail.findViewById(R.id.read_client_photo)).getAdapter().getCount() == 1, 5000));

        // a second edit: the saved picture comes back from the server and a new one is added
        picture("side.png");
        Activity again = editForm(detail);
        // The count of 2 includes the picture that was saved and returned from the server.
        assertEquals(2, ((GridView) again.findViewById(R.id.input_client_photo)).getAdapter().getCount());
        // pickFirstPicture ticks the first picture not already checked, so the second pick adds a
        // new one.
        pickFirstPicture(again);
        Activity upload2 = save(again);
        assertTrue(waitFor(() -> upload2.isFinishing(), 10000));
        // The server keeps both pictures, so the second upload adds to the first instead of
        // replacing it.
        JsonArray photos = detail("1001").getAsJsonArray("photoList");
        assertEquals(2, photos.size());
        assertTrue(waitFor(() -> ((GridView) detail.findViewById(R.id.read_client_photo)).getAdapter().getCount() == 2, 5000));
    }

    @Test
    public void aServerRefusalIsShownAndTheFormStays() {
        Activity input = newClientForm(loginToMain("admin", "admin123"));
        field(input, R.id.input_client_name, "深圳新客户");
        field(input, R.id.input_client_address, "科苑路15号");
        // the password is changed on another device, so this device's log-in no longer holds
        post("users!updatePassword.action", "oldPassword=admin123&newPassword=admin456");
        input.findViewById(R.id.btn_save).performClick();
        // Pressing the positive button confirms the save, which the server then refuses.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(input.isFinishing());
        // After the refusal nothing is started, the typed name is kept and the dialog is closed.
        assertNull(shadowOf(input).getNextStartedActivity());
        assertEquals("深圳新客户", field(input, R.id.input_client_name));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPlacePickedOnTheMapFillsTheAreaAndAddressAndItsPointIsSaved() {
        setLocation("22.54", "113.95", "广东省深圳市南山区科苑路15号");
        Activity input = newClientForm(loginToMain("admin", "admin123"));
        field(input, R.id.input_client_name, "深圳新客户");
        input.findViewById(R.id.input_client_location).performClick();
        // The request is peeked before next consumes the started activity, because receiveResult
        // needs its intent.
        ShadowActivity.IntentForResult request = shadowOf(input).peekNextStartedActivityForResult();
        Activity map = next(input);
        // The wait for the map's location text is not asserted. If the text never arrives, the
        // area check below fails instead.
        waitFor(() -> ((TextView) map.findViewById(R.id.m_tv_location)).length() > 0, 5000);
        shadowOf(map).clickMenuItem(R.id.main_menu_sure);
        // Robolectric does not pass the map's result back by itself, so its result code and intent
        // are delivered to the form here.
        shadowOf(input).receiveResult(request.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("广东省 深圳市 南山区", read(input, R.id.input_client_area));
        assertEquals("广东省深圳市南山区科苑路15号", field(input, R.id.input_client_address));

        // No picture was picked, so save goes straight to the detail screen.
        assertTrue(save(input) instanceof DetailActivity);
        JsonObject saved = byName("深圳新客户");
        // The saved point holds the latitude and longitude from setLocation and the coordinate
        // type 'bd09ll'. The coordinates are compared with a tolerance of 1e-9.
        assertEquals("bd09ll", saved.get("coordType").getAsString());
        assertEquals(22.54, saved.get("latitude").getAsDouble(), 1e-9);
        assertEquals(113.95, saved.get("longitude").getAsDouble(), 1e-9);
        assertEquals("南山区", saved.get("county").getAsString());
    }

    // ---------------------------------------------------------------- screens

    private static Activity newClientForm(Activity main) {
        main.findViewById(R.id.quick_option_iv).performClick();
        // After the quick menu's client entry is tapped, reset clears the recorded dialogs, so
        // later checks of the latest dialog see only dialogs opened by the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_quickoption_client).performClick();
        Activity input = next(main);
        assertTrue(input instanceof InputActivity);
        ShadowDialog.reset();
        return input;
    }

    /** Drawer → client list → the first client's overview → its detail. */
    private static Activity clientDetail(Activity main) {
        Activity table = firstClientTable(main);
        table.findViewById(R.id.table_client).performClick();
        Activity detail = next(table);
        // The wait returns the detail even if the name never loads, so callers meet the failure in
        // their own assertions.
        waitFor(() -> !read(detail, R.id.read_client_name).isEmpty(), 5000);
        return detail;
    }

    private static Activity editForm(Activity detail) {
        shadowOf(detail).clickMenuItem(R.id.main_menu_edit);
        Activity input = next(detail);
        // Waiting for the prefilled name ensures the record has reached the form before a test
        // reads or changes its fields.
        waitFor(() -> !field(input, R.id.input_client_name).isEmpty(), 5000);
        return input;
    }

    /** Save, confirm; returns the screen the form opens next (the photo upload), or null. */
    private static Activity save(Activity input) {
        // Resetting first makes the latest dialog the save confirmation rather than an earlier
        // one.
        ShadowDialog.reset();
        input.findViewById(R.id.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        // The form must finish within 5000 ms. Peeking first lets a save that starts nothing
        // return null instead of failing inside next.
        assertTrue(waitFor(input::isFinishing, 5000));
        return shadowOf(input).peekNextStartedActivity() == null ? null : next(input);
    }

    /** The photo grid's add tile → the picker → tick its first picture → done → back in the form. */
    private static void pickFirstPicture(Activity input) {
        GridView grid = (GridView) input.findViewById(R.id.input_client_photo);
        grid.performItemClick(null, 0, 0);
        // The request is peeked before next takes the picker, because its intent is needed to
        // return the result.
        ShadowActivity.IntentForResult request = shadowOf(input).peekNextStartedActivityForResult();
        Activity picker = next(input);
        ListView pictures = find(picker.getWindow().getDecorView(), ListView.class, null);
        // Only the first unchecked picture is ticked. If every picture is already checked, nothing
        // is ticked.
        for (int i = 0; i < pictures.getCount(); i++) {
            if (!pictures.isItemChecked(i)) {
                pictures.performItemClick(null, i, i);
                break;
            }
        }
        // The done button is found by its label, so changing that text breaks the lookup.
        find(picker.getWindow().getDecorView(), Button.class, "完成").performClick();
        assertTrue(picker.isFinishing());
        shadowOf(input).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The names of the list's rows, those below the screen included. */
    private static String listNames(Activity list) {
        StringBuilder names = new StringBuilder();
        // The names come from the adapter's data rather than its child views, and each row's data
        // is cast to NameEntity.
        RecycleBaseAdapter<?> rows = (RecycleBaseAdapter<?>) ((RecyclerView) list.findViewById(R.id.m_rv_list)).getAdapter();
        for (int i = 0; i < rows.getDataSize(); i++) {
            // Names are joined with newlines, and callers use contains, so a name that contains
            // the searched one also matches.
            names.append(((NameEntity) rows.getItem(i)).name).append('\n');
        }
        return names.toString();
    }

    // ---------------------------------------------------------------- device settings and the server

    private static void setLocation(String latitude, String longitude, String address) {
        // The address button and the map in these tests use these values; without them, locating
        // fails with a toast.
        System.setProperty("location.latitude", latitude);
        System.setProperty("location.longitude", longitude);
        System.setProperty("location.address", address);
    }

    /** A small PNG in the picker's folder. */
    private void picture(String name) throws Exception {
        // An 8 by 8 ARGB bitmap keeps the file small. PNG is lossless, so the quality value of 100
        // has no effect.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(new File(imageDir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static JsonObject byName(String name) {
        // Only the first page of 20 clients is searched; a client beyond it raises the
        // AssertionError below.
        for (JsonElement row : post("client!getList.action", "pageIndex=1&pageSize=20").getAsJsonObject("data").getAsJsonArray("dataRows")) {
            if (name.equals(row.getAsJsonObject().get("name").getAsString())) {
                return row.getAsJsonObject();
            }
        }
        throw new AssertionError("no client " + name);
    }

    private static JsonObject detail(String clientId) {
        // Returns the response's data object for the given key id.
        return post("client!getDetail.action", "keyId=" + clientId).getAsJsonObject("data");
    }
}
