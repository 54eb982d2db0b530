/*
 * Each test starts DownloadService with the extras MainActivity sends, with "url" pointing at a
 * local PostServer that serves a temporary folder. It then waits with MainActivityTest.await until
 * the service stops, and checks the file saved under external storage and the "update_progress"
 * broadcasts. Some tests replace the AsyncTask executor to control when, or whether, the
 * background download runs.
 */
package com.welnotro.web.easyrepost;

import static com.welnotro.web.easyrepost.MainActivityTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubs.PostServer;

/**
 * Runs DownloadService as the app starts it, against the stand-in server's file serving.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();
    PostServer server;
    byte[] video = new byte[50000];
    /**
     * The tests expect the service to save here, under the folder names held in AllStaticData.
     */
    File saved = new File(Environment.getExternalStorageDirectory(), "Saved/Videos/a.mp4");

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so url() must be read after construction.
        server = new PostServer(folder.getRoot(), 0);
        // One nonzero byte at index 123 of 50000 makes the byte-for-byte compare catch shifted or
        // cut-short output.
        video[123] = 7;
        Files.write(folder.newFile("a.mp4").toPath(), video);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent intent(String name) {
        return new Intent(app, DownloadService.class).putExtra("url", server.url() + "/" + name)
                .putExtra("video_fname", name).putExtra("thumb", "a.png");
    }

    private ServiceController<DownloadService> start(String name) {
        // Flags 0 and startId 1; the queued-start test sends a second command with startId 2.
        return Robolectric.buildService(DownloadService.class, intent(name)).create().startCommand(0, 1);
    }

    private List<Intent> progress() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "update_progress".equals(i.getAction())).collect(Collectors.toList());
    }

    private void awaitStopped() throws InterruptedException {
        // getNextStoppedService removes the record it returns, so a later call can wait for a
        // second stop.
        await(() -> shadowOf(app).getNextStoppedService() != null);
    }

    @Test
    public void downloadSavesFileAndReportsProgress() throws Exception {
        start("a.mp4");
        // Notification 9997 must be posted at start, before the download finishes.
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(9997));
        awaitStopped();
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        List<Intent> sent = progress();
        // The first progress broadcast carries the saved path, the thumb and the source URL, and
        // the last one reports 100.
        assertEquals(saved.getAbsolutePath(), sent.get(0).getStringExtra("path"));
        assertEquals("a.png", sent.get(0).getStringExtra("thumb"));
        assertEquals(server.url() + "/a.mp4", sent.get(0).getStringExtra("strdata"));
        assertEquals(100, sent.get(sent.size() - 1).getIntExtra("progress", 0));
    }

    @Test
    public void cancelStopsWithoutFinishing() throws Exception {
        // The executor holds the background work, so the cancel always comes while the task runs.
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        start("a.mp4");
        // The overridden executor drops the background work, so only this cancel can end the
        // service.
        app.sendBroadcast(new Intent("cancel_download"));
        awaitStopped();
        assertEquals("Download cancelled!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, progress().size());
        assertFalse(saved.exists());
    }

    @Test
    public void stickyRestartResumesFromPrefs() throws Exception {
        start("a.mp4");
        awaitStopped();
        saved.delete();
        // A null intent is how a sticky service is restarted. The download details must come from
        // what the first start saved, and the deleted file proves a second download.
        Robolectric.buildService(DownloadService.class).create().get().onStartCommand(null, 0, 2);
        awaitStopped();
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void failedDownloadFinishesWithoutReporting100() throws Exception {
        // PostServer answers 404 for a missing file; the service must still stop, with no progress
        // broadcast at all.
        start("missing.mp4");
        awaitStopped();
        assertEquals(0, progress().size());
    }

    @Test
    public void secondStartWhileFirstQueuedKeepsBothDownloads() throws Exception {
        // Both tasks wait in the executor, so the second start comes before the first runs.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Files.write(folder.newFile("b.mp4").toPath(), video);
        // The second intent arrives while the first task is still held.
        start("a.mp4").withIntent(intent("b.mp4")).startCommand(0, 2);
        held.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // With the second download still pending, finishing the first must not stop the service.
        assertNull(shadowOf(app).getNextStoppedService());
        held.get(1).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        assertTrue(new File(saved.getParentFile(), "b.mp4").exists());
    }
}
