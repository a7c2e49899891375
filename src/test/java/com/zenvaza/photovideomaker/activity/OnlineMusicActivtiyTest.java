/*
 * Robolectric tests that drive the online music screen against a real local HTTP catalogue. Before
 * each test, ffmpeg writes four short MP3 tones into two category folders of a temporary
 * directory. A CatalogueServer serves that folder on a free port, and its base URL is published
 * through the catalogue.base.url system property, which later tests override to steer the request.
 * Tests poll with waitFor, which advances the main looper, until fragments, adapters, downloads
 * and the shared static SongPlayer reach the expected state. After each test the server is
 * stopped, the property is cleared and any activity built by open() is torn down.
 */
package com.zenvaza.photovideomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.locale.FileUtils;
import app.music.fragment.CategoriesFragment;
import app.music.fragment.TabFragment;
import app.music.model.SongItem;
import app.music.online.sound.server.CatalogueServer;
import app.music.sound.JsonFileStore;
import app.music.sound.SongPlayer;

@RunWith(RobolectricTestRunner.class)
public class OnlineMusicActivtiyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started in setup; the retry test replaces it with a new instance on the same port, so stop()
     * always stops the current one.
     */
    CatalogueServer server;
    /**
     * Root of the served tree: each subfolder becomes one category and its MP3s become the songs,
     * as the two tabs Calm and Party show.
     */
    File catalogue;
    /**
     * Null until open() runs; the SongPlayer test never builds an activity, so stop() checks for
     * null.
     */
    ActivityController<OnlineMusicActivtiy> controller;

    /**
     * Needs ffmpeg on the PATH. It writes a 3 second, 330 Hz, mono tone at 32 kbit/s, with -y
     * overwriting an existing file. It waits for the process so the file is complete before the
     * server starts.
     */
    static void mp3(File file) throws Exception {
        // ffmpeg does not create missing directories, so the category folder is made first.
        file.getParentFile().mkdirs();
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=f=330:d=3",
                "-ac", "1", "-b:a", "32k", "-y", file.getPath()).inheritIO().start().waitFor();
    }

    /**
     * Polls up to 200 times. Each round advances Robolectric's main looper by 50 ms of virtual
     * time and sleeps 20 ms of real time, so network and download threads can progress. That
     * bounds the wait to 10 s virtual and at least 4 s real before the final check.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Evaluated once more, so a condition that never became true fails here instead of letting
        // the test continue.
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void serveTwoCategories() throws Exception {
        FileUtils.init();
        catalogue = tmp.newFolder("catalogue");
        mp3(new File(catalogue, "Calm/Morning Dew.mp3"));
        mp3(new File(catalogue, "Calm/Rain.mp3"));
        mp3(new File(catalogue, "Party/Beat.mp3"));
        mp3(new File(catalogue, "Party/Drop.mp3"));
        // Port 0 lets the system pick a free port; the retry test reads the chosen port back to
        // restart on it.
        server = new CatalogueServer(catalogue, 0).start();
        System.setProperty("catalogue.base.url", server.baseUrl());
        // Removes whatever JsonFileStore keeps in its asset directory, so nothing stored by an
        // earlier test is reused.
        FileUtils.deleteFile(new File(JsonFileStore.getAssetDir()));
        // The shadow MediaPlayer cannot decode audio, so every source is reported as 3000 ms long
        // with no preparation delay, which lets playback reach the playing state.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("catalogue.base.url");
        if (controller != null) {
            // Runs the rest of the lifecycle so the activity's pause, stop and destroy callbacks
            // execute before the next test.
            controller.pause().stop().destroy();
        }
    }

    /**
     * setup() creates, starts and resumes the activity and makes it visible; the categories
     * fragment must be attached in R.id.online_container by then.
     */
    CategoriesFragment open() {
        controller = Robolectric.buildActivity(OnlineMusicActivtiy.class).setup();
        return (CategoriesFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.online_container);
    }

    TabFragment page(CategoriesFragment cf, int i) {
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so this
        // finds page i. It returns null until the adapter has instantiated that page.
        return (TabFragment) cf.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
    }

    @Test
    public void catalogueDownloadPreviewAndUse() throws Exception {
        CategoriesFragment cf = open();
        // The category list, the first page and its adapter fill in only after the catalogue
        // arrives, hence the polling.
        waitFor(() -> cf.categories != null && page(cf, 0) != null && page(cf, 0).adapter != null);
        TabLayout tabs = cf.rootView.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Calm", cf.categories.get(0).getName());
        TabFragment calm = page(cf, 0);
        assertEquals(2, calm.songs.size());
        assertEquals("Morning Dew", calm.songs.get(0).title);
        // Rows exist only after a layout pass, which the looper idling inside waitFor provides.
        waitFor(() -> calm.recyclerView.getChildCount() == 2);

        // Download the first song: it ends up on the device and the row turns usable.
        SongItem song = calm.songs.get(0);
        // On a song that is not yet local, tapping the image area starts its download; the same
        // tap on a downloaded row previews it further down.
        calm.recyclerView.getChildAt(0).findViewById(R.id.img_layout).performClick();
        waitFor(() -> song.isLocal());
        assertEquals(100, song.progress);
        assertFalse(song.downloading);
        // Equal byte counts show the whole file was downloaded.
        assertEquals(new File(catalogue, "Calm/Morning Dew.mp3").length(), new File(song.getPath()).length());
        waitFor(() -> calm.recyclerView.getChildAt(0).findViewById(R.id.llUseMusic).getVisibility() == View.VISIBLE);

        // Preview it, and stop when the page is hidden.
        calm.recyclerView.getChildAt(0).findViewById(R.id.img_layout).performClick();
        waitFor(() -> SongPlayer.mediaPlayer.isPlaying());
        assertEquals(song.getPath(), SongPlayer.playingPath);
        // Hiding the categories fragment must release the shared static player, which the shadow
        // reports as the END state.
        cf.setUserVisibleHint(false);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(SongPlayer.mediaPlayer).getState());

        // Use it as the music.
        calm.recyclerView.getChildAt(0).findViewById(R.id.txt_use_music).performClick();
        // Using a song copies the downloaded file to temp.mp3 in the temp directory, points the
        // app-wide selection at that copy, and finishes with RESULT_OK.
        File copy = new File(FileUtils.tempDir, "temp.mp3");
        assertEquals(new File(song.getPath()).length(), copy.length());
        assertEquals(copy.getAbsolutePath(), MyApplication.getInstance().selectedMusic.getPath());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void anErrorStatusEndsAtTheRetryView() throws Exception {
        // Replaces the URL set in setup with a path the running server does not serve, so the
        // request gets an error status rather than a connection failure.
        System.setProperty("catalogue.base.url", server.baseUrl() + "missing/");
        View retry = open().rootView.findViewById(R.id.llt_retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
    }

    @Test
    public void playingAnotherSongReleasesTheLastPlayer() {
        SongPlayer player = new SongPlayer();
        player.playAudio(new File(catalogue, "Calm/Rain.mp3").getPath(), true, 0);
        MediaPlayer first = SongPlayer.mediaPlayer;
        player.playAudio(new File(catalogue, "Party/Beat.mp3").getPath(), true, 1);
        // The static mediaPlayer field is replaced on each play, and the previous instance must
        // already be released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void retryLoadsTheCatalogueOnceTheServerIsBack() throws Exception {
        // Keeps the chosen port so the restarted server answers at the base URL still held in the
        // system property.
        int port = server.server.getAddress().getPort();
        // With the server down, the first load fails to connect and the screen ends on the retry
        // view.
        server.stop();
        CategoriesFragment cf = open();
        View retry = cf.rootView.findViewById(R.id.llt_retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);

        server = new CatalogueServer(catalogue, port).start();
        cf.rootView.findViewById(R.id.btn_retry).performClick();
        waitFor(() -> cf.categories != null && cf.categories.size() == 2);
        // A successful retry hides the retry view again.
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals("Party", cf.categories.get(1).getName());
    }
}
