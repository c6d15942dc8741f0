/*
 * Checks the app's update path against the test server. It fetches the update description and
 * parses it into an Update, then DownLoadRunnable downloads the file it names on its own thread.
 * The runnable reports through a Handler on the main looper, which records every message code in
 * what and, for DOWN_UPDATE, the progress value in progress. JUnit creates a new instance per
 * test, so both lists start empty each time. The rules test runs the runnable directly for three
 * cases: a missing file, a file already present, and removed storage.
 */
package com.ralleria.app.download;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralleria.app.activity.community.Screens;
import com.ralleria.app.api.ApiHttpClient;
import com.ralleria.app.model.URLs;
import com.ralleria.app.model.Update;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The update description the server serves, and the download of the file it names with its progress. */
public class DownloadTest extends Screens {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Integer> what = new ArrayList<>(), progress = new ArrayList<>();
    private Handler handler;

    @Before
    public void device() {
        // Each test starts with storage mounted; the rules test removes it for its last case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what.add(msg.what);
                // arg1 carries the progress of a DOWN_UPDATE, which the checks below expect to
                // reach 100.
                if (msg.what == DownLoadRunnable.DOWN_UPDATE) progress.add(msg.arg1);
            }
        };
    }

    @Test
    public void theUpdateDescriptionNamesAFileThatDownloadsWithItsProgress() throws Exception {
        loginToMain("zhangsan", "123456");
        Update update;
        try (InputStream in = new URL(ApiHttpClient.apiUrl(URLs.UPDATE_VERSION)).openStream()) {
            update = Update.parse(in);
        }
        assertEquals(2, update.getVersionCode());
        assertEquals("1.1", update.getVersionName());
        assertEquals("客户列表支持拼音搜索；修复若干问题", update.getUpdateLog());

        String dir = folder.getRoot().getAbsolutePath() + "/download/";
        new Thread(new DownLoadRunnable(ApiHttpClient.apiUrl(update.getDownloadUrl()), "app.apk", dir, handler)).start();
        // The runnable works on another thread and posts to the main looper, so the test polls up
        // to 10000 ms for DOWN_OVER.
        assertTrue(waitFor(() -> what.contains(DownLoadRunnable.DOWN_OVER), 10000));
        assertEquals(DownLoadRunnable.DOWN_OVER, (int) what.get(what.size() - 1));
        // At least three reports, the first below 100 and one at 100, show the file arrived in
        // several steps. The list is printed on failure.
        assertTrue(progress.toString(), progress.size() > 2 && progress.get(0) < 100 && progress.contains(100));
        byte[] served;
        try (InputStream in = new URL(ApiHttpClient.apiUrl(update.getDownloadUrl())).openStream()) {
            served = readAll(in);
        }
        // The saved file must match, byte for byte, a second fetch of the same address.
        assertArrayEquals(served, Files.readAllBytes(new File(dir, "app.apk").toPath()));
        // Exactly one entry means nothing else, such as a partial file, sits beside app.apk.
        assertEquals(1, new File(dir).list().length);
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void withoutStorageOrServerOrWithTheFileAlreadyThereNothingIsFetched() throws Exception {
        String dir = folder.getRoot().getAbsolutePath() + "/";
        String missing = ApiHttpClient.apiUrl("https://sales-api.example/us/com/none.apk");
        // run is called on the test thread, so the three cases post their messages in this order.
        new DownLoadRunnable(missing, "a.apk", dir, handler).run();
        Files.write(new File(dir, "b.apk").toPath(), new byte[] {1});
        new DownLoadRunnable(missing, "b.apk", dir, handler).run();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        new DownLoadRunnable(missing, "c.apk", dir, handler).run();
        // The messages still pass through the main looper, so the list is waited for. The line
        // below checks the list itself, so waitFor's result is not asserted.
        waitFor(() -> what.size() == 3, 5000);
        // A missing server file gives DOWN_ERROR, a file already there gives DOWN_OVER without a
        // fetch, and removed storage gives DOWN_NOSDCARD.
        assertEquals(java.util.Arrays.asList(DownLoadRunnable.DOWN_ERROR, DownLoadRunnable.DOWN_OVER, DownLoadRunnable.DOWN_NOSDCARD), what);
    }

    @Test
    public void aDescriptionWithoutAnAndroidPartGivesNoUpdate() throws Exception {
        String xml = "<mobileapp><ios><versionCode>3</versionCode></ios></mobileapp>";
        // Only an ios part is present, so parse finds no android part and returns null.
        assertNull(Update.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
