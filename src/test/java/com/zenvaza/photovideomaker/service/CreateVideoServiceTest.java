/*
 * Renders a video end to end under Robolectric, calling the host's ffmpeg and ffprobe. setUp
 * builds the two-photo project and runs ImageCreatorService with the ZOOM theme so the frames
 * exist first, then registers a listener that stores the last video progress and the created path
 * in fields. render sets the selected music, starts CreateVideoService and pumps the main looper
 * until a condition holds. One test checks that a real song gives a 64x64 mp4 with audio of the
 * frames' length; the other checks that an unreadable song leaves no mp4 and opens
 * LauncherActivity.
 */
package com.zenvaza.photovideomaker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.activity.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.locale.FileUtils;
import app.media.model.MediaClip;
import app.text.TextStyleListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class CreateVideoServiceTest {

    /**
     * The same singleton the helpers of ImageCreatorServiceTest fill, so its images and frames
     * carry over into the service.
     */
    final MyApplication app = MyApplication.getInstance();
    /**
     * Written by onVideoProgress; the successful render is expected to end at 100.
     */
    float lastProgress;
    /**
     * Stays null until onVideoCreated fires, which is the success test's stop condition and what
     * the failure test expects never to happen.
     */
    String videoPath;

    @Before
    public void setUp() throws Exception {
        // Must come before the frame run, which needs the project's images and the 64x64 size.
        ImageCreatorServiceTest.project(app);
        ImageCreatorServiceTest.run(new Intent(app, ImageCreatorService.class).putExtra("selected_theme", "ZOOM"));
        app.setTextStyleListener(new TextStyleListener() {
            public void onVideoCreated(String path) { videoPath = path; }
            public void onFrameProgress(float p) { }
            public void onVideoProgress(float p) { lastProgress = p; }
        });
    }

    /** Chooses a song, starts the service as Save does and runs the main thread until done. */
    private void render(File song, BooleanSupplier done) throws Exception {
        MediaClip music = new MediaClip();
        music.setPath(song.getAbsolutePath());
        app.setSelectedMusic(music);
        // Flags 0 and start id 1, as a single startService would give.
        Robolectric.buildService(CreateVideoService.class).create().startCommand(0, 1);
        // At most 600 rounds of a 50 ms real sleep (about 30 s), each also advancing the main
        // looper by 100 ms so work posted to the main thread runs; on timeout the loop just ends
        // and the asserts below fail.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String run(String... command) throws Exception {
        // Merging stderr into stdout puts ffmpeg's error text into the message of the exit-code
        // assert.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps a full pipe from stalling the process.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    @Test
    public void rendersTheFramesAndTheMusicIntoAnMp4() throws Exception {
        File song = new File(FileUtils.outputDir.getParentFile(), "song.mp3");
        // The lavfi sine source writes a 1 s tone, so the duration check below shows the audio is
        // looped, not cut.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=duration=1", song.getAbsolutePath());

        render(song, () -> videoPath != null);

        assertEquals(FileUtils.outputDir, new File(videoPath).getParentFile());
        assertEquals(100f, lastProgress, 0.01f);
        // With default=nw=1 each entry prints as a bare key=value line, so the video stream's
        // width and height sit on adjacent lines.
        String video = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration",
                "-of", "default=nw=1", videoPath);
        assertTrue(video, video.contains("width=64\nheight=64"));
        assertTrue(video, video.contains("codec_type=audio"));
        // the 1 s song is looped to the frames' length (25 fps)
        assertTrue(video, video.contains("duration=" + String.format("%.6f", ImageCreatorServiceTest.FRAMES / 25.0)));
        // the project's photos are kept for the album's Edit
        assertTrue(new File(FileUtils.getWorkingDir(), "1.jpg").exists());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(CreateVideoService.NOTIFICATION_ID));
    }

    @Test
    public void failingFfmpegLeavesNoVideoAndGoesHome() throws Exception {
        File song = new File(FileUtils.outputDir.getParentFile(), "broken.mp3");
        // A file with an mp3 name but text content, so the encode is expected to fail.
        Files.write(song.toPath(), "not audio".getBytes());

        // A failure shows a toast instead of reporting a path, so the toast is the stop condition
        // here.
        render(song, () -> ShadowToast.getLatestToast() != null);

        assertNull(videoPath);
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A failed run must not leave a partial mp4 behind in the output folder.
        assertEquals(0, FileUtils.outputDir.listFiles((dir, name) -> name.endsWith(".mp4")).length);
    }
}
