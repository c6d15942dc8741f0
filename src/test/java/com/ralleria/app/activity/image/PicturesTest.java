/*
 * Checks how client pictures are shown and uploaded: two photos in the viewer's swipeable pager, a
 * feed picture opening the image page, and two picked pictures uploaded with per-tile progress. It
 * also covers leaving the upload screen part way. Before each test a temporary directory is
 * created and named in the system property "image.dir", and picture writes PNG files into it; both
 * are removed after each test. Server state is set up and checked through asUser calls, and
 * uploadScreen walks the client form from edit to the upload screen it opens.
 */
package com.ralleria.app.activity.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleria.app.R;
import com.ralleria.app.activity.common.SimpleBackActivity;
import com.ralleria.app.activity.community.Screens;
import com.ralleria.app.activity.image.fragment.ImageFragment;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures: a client's in the viewer's pager, one from the feed in the image page, several picked ones uploaded. */
public class PicturesTest extends Screens {

    /**
     * Temporary directory for the test's picture files, named in "image.dir" while the test runs.
     */
    private File imageDir;

    @Before
    public void pictures() throws Exception {
        imageDir = Files.createTempDirectory("pictures").toFile();
        System.setProperty("image.dir", imageDir.getAbsolutePath());
    }

    @After
    public void noPictures() {
        System.clearProperty("image.dir");
        // Only files directly inside are deleted before the directory, because delete removes a
        // directory only when it is empty.
        for (File f : imageDir.listFiles()) f.delete();
        imageDir.delete();
    }

    @Test
    public void theViewerShowsTheClientsPicturesAndSwipesThroughThem() {
        // Two photos are attached to client 1001 as another user; they differ only in their last
        // byte.
        asUser("lisi", "123456", "client!uploadPhoto.action", "keyId", "1001", "photo", new byte[] {(byte) 0xFF, (byte) 0xD8, 1});
        asUser("lisi", "123456", "client!uploadPhoto.action", "keyId", "1001", "photo", new byte[] {(byte) 0xFF, (byte) 0xD8, 2});
        Activity detail = clientDetail("zhangsan", "123456", "北京华远科技有限公司");
        GridView grid = (GridView) detail.findViewById(R.id.read_client_photo);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 10000));
        // The click passes a view built by the adapter for position 0, which opens the viewer at
        // the first photo.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        AppCompatActivity viewer = (AppCompatActivity) next(detail);
        // The title reads position out of total, here "1 / 2".
        assertEquals("1 / 2", viewer.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // The views need a laid-out size first, because swipeLeft takes its coordinates from the
        // pager's width and height.
        layout(viewer);
        swipeLeft(pager);
        // The page change follows the gesture, so the current item is polled rather than read at
        // once.
        assertTrue(waitFor(() -> pager.getCurrentItem() == 1, 5000));
        assertEquals("2 / 2", viewer.getSupportActionBar().getTitle());
        assertTrue(((CirclePageIndicator) viewer.findViewById(R.id.indicator)).isShown());
    }

    @Test
    public void aPictureInTheFeedOpensInTheImagePage() {
        // A comment with an image attached is posted on client 1001, giving the feed a picture to
        // click.
        asUser("lisi", "123456", "comment!create.action", "targetId", "1001", "targetClass", "client", "model", "image", "tempFile", new byte[] {(byte) 0xFF, (byte) 0xD8, 3});
        Activity main = loginToMain("zhangsan", "123456");
        row(feed(main), 0, R.id.active_listitem_image).findViewById(R.id.active_listitem_image).performClick();
        SimpleBackActivity page = (SimpleBackActivity) next(main);
        // The image page is a SimpleBackActivity whose fragment is registered under "FLAG_TAG".
        Fragment image = page.getSupportFragmentManager().findFragmentByTag("FLAG_TAG");
        assertTrue(image instanceof ImageFragment);
        assertEquals(View.VISIBLE, image.getView().findViewById(R.id.chainPic).getVisibility());
    }

    @Test
    public void severalPicturesAreUploadedEachWithItsProgressAndTheServerKeepsThem() throws Exception {
        Activity upload = uploadScreen(clientDetail("admin", "admin123", "北京华远科技有限公司"));
        GridView tiles = (GridView) upload.findViewById(R.id.gridview);
        // One tile for each picked picture.
        assertEquals(2, tiles.getAdapter().getCount());
        // each tile shows its percentage under a mask until its picture is sent
        Set<String> seen = new HashSet<>();
        // Each poll records "index:progress" for every tile whose mask is visible, and polling
        // stops once the upload screen finishes. The set keeps each pair once, however many polls
        // see it.
        assertTrue(waitFor(() -> {
            for (int i = 0; i < tiles.getChildCount(); i++) {
                View tile = tiles.getChildAt(i);
                if (tile.findViewById(R.id.mask).getVisibility() == View.VISIBLE) seen.add(i + ":" + ((TextView) tile.findViewById(R.id.progress)).getText());
            }
            return upload.isFinishing();
        }, 15000));
        // Both tiles must have been seen masked at "0%". The set is also the failure message, so a
        // failure shows what was seen.
        assertTrue(seen.toString(), seen.contains("0:0%") && seen.contains("1:0%"));
        assertEquals("上传完成", ShadowToast.getTextOfLatestToast());
        String answer = asUser("admin", "admin123", "client!getDetail.action", "keyId", "1001");
        // photoList must hold exactly two ids, each "f" followed by digits; (?s) lets .* cross
        // line breaks in the answer.
        assertTrue(answer, answer.contains("\"photoList\":[\"f") && answer.matches("(?s).*\"photoList\":\\[\"f\\d+\",\"f\\d+\"\\].*"));
    }

    @Test
    public void leavingTheUploadScreenSendsNoFurtherPicture() throws Exception {
        // left before the first upload starts: nothing is sent
        Activity detail = clientDetail("admin", "admin123", "北京华远科技有限公司");
        Activity upload = uploadScreen(detail);
        backOut(upload);
        // The main looper runs 3 seconds of posted work before the server is asked, so an upload
        // started late would still show in the answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(asUser("admin", "admin123", "client!getDetail.action", "keyId", "1001").contains("\"photoList\":[]"));

        // left while the first picture is on its way: it is kept, and the second is not sent
        Activity again = uploadScreen(detail);
        // 1500 ms of looper time lets the first upload get under way before the screen is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        backOut(again);
        settle();
        // Exactly one id is expected: the picture that was already on its way.
        assertTrue(asUser("admin", "admin123", "client!getDetail.action", "keyId", "1001").matches("(?s).*\"photoList\":\\[\"f\\d+\"\\].*"));
    }

    // ---------------------------------------------------------------- helpers

    /** Two pictures picked in the client's form, opened from its detail, and saved: the upload screen the form opens. */
    private Activity uploadScreen(Activity detail) throws Exception {
        picture("front.png");
        picture("side.png");
        shadowOf(detail).clickMenuItem(R.id.main_menu_edit);
        Activity input = next(detail);
        // The form is ready once the client's name shows in it.
        waitForView(input, "北京华远科技有限公司");
        pickAllPictures(input);
        input.findViewById(R.id.btn_save).performClick();
        // Saving asks for confirmation and the positive button goes ahead. The form then finishes,
        // and the screen it started is returned.
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        assertTrue(waitFor(input::isFinishing, 10000));
        return next(input);
    }

    /** Back, and yes to leaving: the screen closes and is gone. */
    private static void backOut(Activity upload) {
        upload.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_dialog_positive).performClick();
        // The screen must already be finishing right after the confirmation, without any further
        // idling.
        assertTrue(upload.isFinishing());
        leave(upload);
    }

    private void picture(String name) throws Exception {
        // An 8×8 ARGB bitmap is compressed as PNG into imageDir under the given name. PNG is
        // lossless, so the quality of 100 changes nothing, and try-with-resources closes the
        // stream.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(new File(imageDir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The form's photo grid → the picker → tick every picture → done → back in the form. */
    private static void pickAllPictures(Activity input) {
        GridView grid = (GridView) input.findViewById(R.id.input_client_photo);
        grid.performItemClick(null, 0, 0);
        // The request is peeked, not taken, before next, so its intent can carry the picker's
        // result back by hand. Robolectric does not pass results between activities on its own.
        ShadowActivity.IntentForResult request = shadowOf(input).peekNextStartedActivityForResult();
        Activity picker = next(input);
        ListView files = (ListView) find(picker.getWindow().getDecorView(), ListView.class);
        // Each entry is clicked once to tick it.
        for (int i = 0; i < files.getCount(); i++) files.performItemClick(null, i, i);
        ((Button) waitForView(picker, "完成")).performClick();
        shadowOf(input).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A finger drag from right to left across the pager. */
    private static void swipeLeft(View pager) {
        // The finger goes down at 90% of the width, then makes eight moves 10 ms and 10% apart
        // ending at 10% (0.9 − 0.1 × 8), then lifts at 90 ms. Every event shares the down time t
        // and the pager's middle height.
        long t = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2, w = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // Idling runs the work the gesture posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
