/*
 * Robolectric tests for the video-creation progress screen. They cover how frame and video
 * progress reports map to the percentage shown, what happens once the video is written, and a
 * start with no network. Each test starts a fresh ProgressActivity after setting
 * AdBannerLoader.canNavigate. A later start of the same class within a test shows how the screen
 * reacts once a video is done.
 */
package com.zenvaza.photovideomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import app.locale.AdBannerLoader;
import app.locale.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {

    ProgressActivity progress;

    @Before
    public void setUp() {
        FileUtils.init();
        // as the preview's Save does
        AdBannerLoader.canNavigate = true;
        progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
    }

    private String shown() {
        // Idles 400 ms of virtual time so the bar's animation and the label update finish before
        // the text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return ((TextView) progress.findViewById(R.id.tvProgress)).getText().toString().trim();
    }

    @Test
    public void framePhaseFillsTheFirstQuarterAndVideoPhaseTheRest() {
        // Frame progress fills the first quarter: 60 % of frames gives 60 × 0.25 = 15 %.
        MyApplication.getInstance().textStyleListener.onFrameProgress(60);
        assertEquals("15.00%", shown());
        // Video progress fills the remaining three quarters: 40 gives 25 + 40 × 0.75 = 55 %.
        progress.onVideoProgress(40);
        assertEquals("55.00%", shown());
        // a report during the bar's animation is not lost: the bar still ends at 100 %
        progress.onVideoProgress(90);
        // 100 gives 25 + 100 × 0.75 = 100 %.
        progress.onVideoProgress(100);
        assertEquals("100.00%", shown());
    }

    @Test
    public void doneKeepsTheProjectOpensThePlayerThenTheAlbum() {
        File working = FileUtils.getWorkingDir();
        String video = new File(FileUtils.outputDir, "Video_1.mp4").getAbsolutePath();
        // Finishing removes the working directory and keeps the project in a hidden folder named
        // after the video, .Video_1 beside Video_1.mp4.
        progress.onVideoCreated(video);

        assertFalse(working.exists());
        assertTrue(new File(FileUtils.outputDir, ".Video_1").isDirectory());
        Intent player = shadowOf(progress).getNextStartedActivity();
        assertEquals(SimpleMediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the video path in EXTRA_TEXT.
        assertEquals(video, player.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(progress.isFinishing());

        // After a finished video, a new start of the screen goes straight to the album and closes.
        ProgressActivity back = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        assertEquals(VideoAlbumActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        assertTrue(back.isFinishing());
    }

    @Test
    public void withNoConnectionItOpensTheHomeScreenAndCloses() {
        // Clears the active network before the next activity is built.
        shadowOf((ConnectivityManager) progress.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Only create() is needed, because the redirect to the home screen happens there.
        ProgressActivity offline = Robolectric.buildActivity(ProgressActivity.class).create().get();
        assertEquals(LauncherActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertTrue(offline.isFinishing());
    }
}
