/*
 * Checks that FileDownloadService drains the static DownloadQueue one item at a time. Two mp3
 * files of 3000 and 5000 zero bytes are served by CatalogueServer on a free loopback port and
 * queued. The service is started once, then the test waits until it stops itself. It then checks
 * that both files arrived at full length, that the queue was emptied and its position reset to 0,
 * and that the foreground notification opens OnlineMusicActivtiy.
 */
package com.zenvaza.photovideomaker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.zenvaza.photovideomaker.activity.OnlineMusicActivtiy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.music.online.sound.server.CatalogueServer;
import core.music.app.download.DownloadItem;
import core.music.app.download.DownloadQueue;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void queuedDownloadsRunOneByOneThenTheServiceStops() throws Exception {
        File catalogue = tmp.newFolder("catalogue"), out = tmp.newFolder("out");
        new File(catalogue, "Calm").mkdirs();
        Files.write(new File(catalogue, "Calm/a.mp3").toPath(), new byte[3000]);
        Files.write(new File(catalogue, "Calm/b.mp3").toPath(), new byte[5000]);
        // Port 0 lets the system pick a free port; baseUrl reports the chosen one.
        CatalogueServer server = new CatalogueServer(catalogue, 0).start();
        try {
            // The queue is static and outlives tests, so it is cleared and rewound before use.
            DownloadQueue.items.clear();
            DownloadQueue.position = 0;
            DownloadQueue.items.add(new DownloadItem(server.baseUrl() + "files/Calm/a.mp3", out.getPath(), "a.mp3"));
            DownloadQueue.items.add(new DownloadItem(server.baseUrl() + "files/Calm/b.mp3", out.getPath(), "b.mp3"));

            FileDownloadService service = Robolectric.buildService(FileDownloadService.class).create().startCommand(0, 1).get();
            ShadowService shadow = shadowOf(service);
            // startForeground takes a non-zero id only
            assertTrue(shadow.getLastForegroundNotificationId() != 0);
            Notification notification = shadow.getLastForegroundNotification();
            // The notification's PendingIntent keeps the intent it was built from, so its target
            // screen can be checked.
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(OnlineMusicActivtiy.class.getName(), open.getComponent().getClassName());

            // At most 300 rounds of 20 ms sleep plus 20 ms of main-looper time (about 6 s) for
            // both downloads to finish.
            for (int i = 0; i < 300 && !shadow.isStoppedBySelf(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            assertTrue(shadow.isStoppedBySelf());
            // Lengths equal to the served byte counts show each file was written whole.
            assertEquals(3000, new File(out, "a.mp3").length());
            assertEquals(5000, new File(out, "b.mp3").length());
            assertTrue(DownloadQueue.items.isEmpty());
            assertEquals(0, DownloadQueue.position);
        } finally {
            // Stopping in finally frees the port even when an assert fails.
            server.stop();
        }
    }
}
