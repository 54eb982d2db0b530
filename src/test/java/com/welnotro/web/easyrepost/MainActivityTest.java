/*
 * Builds MainActivity with Robolectric against a local PostServer on a temporary folder. Each test
 * writes the files that make up a post, types a link, clicks get, and waits with await until the
 * AsyncTask result and any image loads have landed. Glide.tearDown resets Glide's singleton
 * between tests, and await is shared with DownloadServiceTest.
 */
package com.welnotro.web.easyrepost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.PostServer;

/**
 * Drives MainActivity as a user does, against the stand-in post server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    PostServer server;
    MainActivity activity;
    ViewPager pager;

    @Before
    public void setUp() throws IOException {
        server = new PostServer(folder.getRoot(), 0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = activity.findViewById(R.id.pager);
    }

    @After
    public void tearDown() {
        server.stop();
        Glide.tearDown();
    }

    /** Idles the main looper until done holds, for at most ten seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Checks done, fails once ten seconds have passed, then idles the looper and sleeps 20 ms.
        // The sleep gives background threads real time, and the idling delivers their results to
        // the main thread.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private File file(String path) {
        File file = new File(folder.getRoot(), path);
        // Creates the per-post subfolder, so "two/a.png" can be written.
        file.getParentFile().mkdirs();
        return file;
    }

    private void image(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file(path))) {
            // Writes a real 4x4 PNG so the image loader can decode it and set a drawable.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void get(String link, BooleanSupplier done) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.link)).setText(link);
        activity.findViewById(R.id.get).performClick();
        await(done);
    }

    @Test
    public void postWithTwoImagesShowsTwoPages() throws Exception {
        image("two/a.png");
        image("two/b.png");
        get(server.url() + "/p/two/", () -> pager.getChildCount() > 0
                && pager.getChildAt(0).findViewById(R.id.progress).getVisibility() == View.GONE);
        // Two images in the folder make PostServer add a sidecar with two edges, hence two pages.
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void videoPostStartsDownloadService() throws Exception {
        image("clip/thumb.png");
        // Any .mp4 in the folder marks the post as a video; 3000 zero bytes suffice because only
        // the intent is checked.
        Files.write(file("clip/clip.mp4").toPath(), new byte[3000]);
        get(server.url() + "/p/clip/", () -> shadowOf(activity).peekNextStartedService() != null);
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.url() + "/clip/clip.mp4", intent.getStringExtra("url"));
        // Folder "clip" is the shortcode, so the name is "clip.mp4".
        assertEquals("clip.mp4", intent.getStringExtra("video_fname"));
        assertEquals(server.url() + "/clip/thumb.png", intent.getStringExtra("thumb"));
    }

    @Test
    public void progressBroadcastMovesBarAndCancelIsSent() {
        // Sends the progress broadcast directly, with no service running.
        activity.sendBroadcast(new Intent("update_progress").putExtra("progress", 40));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.download_progress)).getProgress());
        activity.findViewById(R.id.cancel).performClick();
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals("cancel_download", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void linkWithNoPostGivesToast() throws Exception {
        image("bad/a.png");
        // Three failure paths: an empty link gives a malformed URL, /p/none/ has no folder and
        // gets a 404, and /bad/a.png returns PNG bytes, not JSON.
        String[] links = {"", server.url() + "/p/none/", server.url() + "/bad/a.png"};
        for (int i = 0; i < links.length; i++) {
            // An effectively final copy for the lambda. Each link must add exactly one toast
            // before the next is tried.
            int shown = i + 1;
            get(links[i], () -> ShadowToast.shownToastCount() == shown);
        }
        assertEquals("No post at this link!", ShadowToast.getTextOfLatestToast());
        // No failure sets an adapter.
        assertNull(pager.getAdapter());
    }
}
