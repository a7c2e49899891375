/*
 * Tests SelectMusicActivityA, the music picker whose first page, LocalMusicFragment, groups device
 * songs into one tab per folder. The page plays a preview with a start and end range and trims the
 * chosen range to a temp MP3. Before each test, real 15 s MP3s are written with ffmpeg into
 * Music/Rock and Music/Jazz, the media provider is registered and the picker is opened. waitFor
 * then advances the main looper until the local fragment, its range controller and the first
 * folder adapter exist. Times are milliseconds, both on PlayMusicControllerView and in
 * LocalMusicFragment's static startTime, endTime and playingSongId.
 */
package com.zenvaza.photovideomaker.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.providers.media.MediaProvider;
import com.google.android.material.tabs.TabLayout;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.music.PlayMusicControllerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.locale.FileUtils;
import app.music.fragment.FolderSongsFragment;
import app.music.fragment.LocalMusicFragment;

@RunWith(RobolectricTestRunner.class)
public class SelectMusicActivityATest {
    ActivityController<SelectMusicActivityA> controller;
    SelectMusicActivityA activity;
    /**
     * Assigned inside the waitFor condition in setUp, once the pager's first page is found.
     */
    LocalMusicFragment local;
    File music;

    /**
     * Writes a mono 32 kbit/s sine-tone MP3 of the given length, with ffmpeg's messages passed
     * through to the test console.
     */
    static void mp3(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=f=440:d=" + seconds,
                "-ac", "1", "-b:a", "32k", "-y", file.getPath()).inheritIO().start().waitFor();
    }

    /**
     * The output options make ffprobe print only the duration value in seconds, with no key or
     * section wrapper, so the first line parses as a double.
     */
    static double seconds(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", file.getPath()).start();
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        p.waitFor();
        return Double.parseDouble(line.trim());
    }

    /**
     * At most 200 rounds, each advancing the main looper's clock by 50 ms and sleeping 20 ms for
     * background threads: up to 10 s of looper time.
     */
    void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void openPickerOverTwoFolders() throws Exception {
        FileUtils.init();
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        mp3(new File(music, "Rock/alpha.mp3"), 15);
        mp3(new File(music, "Rock/beta.mp3"), 15);
        mp3(new File(music, "Jazz/gamma.mp3"), 15);
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        // Clears the static flag so a selection from an earlier test does not count.
        SelectMusicActivityA.isMusicSelected = false;
        controller = Robolectric.buildActivity(SelectMusicActivityA.class).setup();
        activity = controller.get();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; position 0
        // is the local music page.
        waitFor(() -> (local = (LocalMusicFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.music_pager + ":0")) != null
                && local.controllerView != null && local.getFolderAdapter(0) != null);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * Looks at both nested pager pages and returns the one whose folder, found in folderMap by the
     * page's folder id, has the given name. Only two positions are checked, one for each folder
     * made in setUp, and it fails with the folder name if neither matches.
     */
    FolderSongsFragment tab(String folder) {
        for (int i = 0; i < 2; i++) {
            FolderSongsFragment page = (FolderSongsFragment) local.getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            if (page != null && folder.equals(local.folderMap.get(page.getFolderId()).getName())) {
                return page;
            }
        }
        throw new AssertionError(folder);
    }

    /**
     * Waits until the RecyclerView has attached enough rows; getChildAt counts attached views,
     * which match adapter positions while the list is unscrolled.
     */
    View row(FolderSongsFragment page, int position) throws Exception {
        waitFor(() -> page.recyclerView.getChildCount() > position);
        return page.recyclerView.getChildAt(position);
    }

    @Test
    public void songsAreGroupedByFolderIntoTabs() throws Exception {
        TabLayout tabs = local.rootView.findViewById(R.id.tab_layout);
        // Two folders give two tabs: Rock holds two songs and Jazz one.
        assertEquals(2, tabs.getTabCount());
        assertEquals(2, tab("Rock").adapter.getItemCount());
        assertEquals(1, tab("Jazz").adapter.getItemCount());
        assertEquals("gamma", tab("Jazz").adapter.shownSongs.get(0).getTitle());
        // The local page is the picker's first page, the online catalogue its second.
        assertTrue(activity.adapter.getItem(1) instanceof app.music.fragment.CategoriesFragment);
    }

    @Test
    public void searchFiltersTheShownFolderByTitle() throws Exception {
        FolderSongsFragment rock = tab("Rock");
        ((ViewPager) local.rootView.findViewById(R.id.viewpager)).setCurrentItem(rock.getTabIndex());
        RecyclerView.Adapter<?> shown = rock.adapter;
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("BET", false);
        waitFor(() -> shown.getItemCount() == 1);
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("", false);
        // Clearing the query restores every song in allSongs.
        waitFor(() -> shown.getItemCount() == rock.adapter.allSongs.size());
        // Jazz's song is not found in the Rock folder.
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("gamma", false);
        waitFor(() -> shown.getItemCount() == 0);
    }

    @Test
    public void chosenRangeOfAPlayedSongIsTrimmedAndReturned() throws Exception {
        FolderSongsFragment rock = tab("Rock");
        // Tapping the thumbnail area starts a preview: playingSongId becomes that song, and
        // endTime starts at its full length, about 15000 ms.
        row(rock, 0).findViewById(R.id.img_layout).performClick();
        waitFor(() -> local.player.isPlaying());
        assertEquals(LocalMusicFragment.playingSongId, rock.adapter.shownSongs.get(0).getId());
        assertEquals(15000, LocalMusicFragment.endTime, 1000);

        PlayMusicControllerView range = local.controllerView;
        // Moving the controller's handles writes straight through to the fragment's static start
        // and end times.
        range.setStartTime(5000);
        range.setEndTime(12000);
        assertEquals(5000, LocalMusicFragment.startTime);
        assertEquals(12000, LocalMusicFragment.endTime);

        // Use trims 5000 to 12000 ms into temp.mp3 in tempAudioDir. 12 − 5 gives 7 s, checked
        // within 0.3 s, and the selection's end time is that 7000 ms length.
        row(rock, 0).findViewById(R.id.txt_use_music).performClick();
        File trimmed = new File(FileUtils.tempAudioDir, "temp.mp3");
        assertEquals(7.0, seconds(trimmed), 0.3);
        assertEquals(trimmed.getAbsolutePath(), MyApplication.getInstance().selectedMusic.getPath());
        assertEquals(7000, MyApplication.getInstance().selectedMusic.getEndTime());
        assertFalse(MyApplication.getInstance().isDefaultMusic);
        assertTrue(SelectMusicActivityA.isMusicSelected);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneProgressLoopServesSongsPlayedInTurn() throws Exception {
        FolderSongsFragment rock = tab("Rock");
        // loops of earlier tests may still be ending their last sleep
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        row(rock, 0).findViewById(R.id.img_layout).performClick();
        waitFor(() -> local.player.isPlaying());
        row(rock, 1).findViewById(R.id.img_layout).performClick();
        waitFor(() -> LocalMusicFragment.playingSongId == rock.adapter.shownSongs.get(1).getId() && local.player.isPlaying());
        // Counts threads created during this test that run code of a LocalMusicFragment inner
        // class; playing a second song must reuse the one progress loop rather than start another.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> !earlier.contains(t) && Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(LocalMusicFragment.class.getName() + "$"))).count());
    }

    @Test
    public void leavingBeforeTheSongsAreListedClosesCleanly() {
        // The executor drops every task, so the song list never loads and the activity closes with
        // loading still pending; the test passes if nothing throws.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Robolectric.buildActivity(SelectMusicActivityA.class).setup().pause().stop().destroy();
    }

    @Test
    public void useOnARowNotPreviewedTakesThatWholeSong() throws Exception {
        FolderSongsFragment rock = tab("Rock");
        row(rock, 0).findViewById(R.id.img_layout).performClick();
        waitFor(() -> local.player.isPlaying());
        local.controllerView.setStartTime(5000);
        local.controllerView.setEndTime(7000);

        // The range was set while row 0 was previewed, but using row 1 takes that song whole: the
        // output lasts the full 15 s, and the end time equals its duration.
        row(rock, 1).findViewById(R.id.txt_use_music).performClick();
        assertEquals(15.0, seconds(new File(FileUtils.tempAudioDir, "temp.mp3")), 0.3);
        assertEquals(rock.adapter.shownSongs.get(1).getDuration(), MyApplication.getInstance().selectedMusic.getEndTime());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedTrimKeepsThePickerOpen() throws Exception {
        FolderSongsFragment jazz = tab("Jazz");
        row(jazz, 0).findViewById(R.id.img_layout).performClick();
        waitFor(() -> local.player.isPlaying());
        // The previewed file is deleted before Use, so trimming fails; the flag stays false and
        // the picker stays open.
        new File(music, "Jazz/gamma.mp3").delete();
        row(jazz, 0).findViewById(R.id.txt_use_music).performClick();
        assertFalse(SelectMusicActivityA.isMusicSelected);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rangeHandlesKeepTheirOrderWithinTheSong() throws Exception {
        row(tab("Rock"), 1).findViewById(R.id.img_layout).performClick();
        waitFor(() -> local.player.isPlaying());
        PlayMusicControllerView range = local.controllerView;
        // A start too near the 15 s end is pinned MIN_RANGE before the end.
        range.setStartTime(14800);
        assertEquals(range.endTime - PlayMusicControllerView.MIN_RANGE, LocalMusicFragment.startTime);
        // An end of 0 is raised to start + MIN_RANGE, keeping the handles ordered.
        range.setEndTime(0);
        assertEquals(LocalMusicFragment.startTime + PlayMusicControllerView.MIN_RANGE, LocalMusicFragment.endTime);
        // Out-of-range values clamp to 0 and to the song's duration.
        range.setStartTime(-50);
        range.setEndTime(99000);
        assertEquals(0, LocalMusicFragment.startTime);
        assertEquals(range.duration, LocalMusicFragment.endTime);

        // Dragging the start handle pauses, then plays again from the new start mark.
        range.layout(0, 0, 1000, 100);
        float from = range.timeToX(0), to = range.timeToX(range.duration / 2);
        long t = SystemClock.uptimeMillis();
        // Pressing on the start handle at time 0 pauses the preview straight away.
        range.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
        assertFalse(local.player.isPlaying());
        range.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 50, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 50, 0));
        assertEquals(range.duration / 2, LocalMusicFragment.startTime, 100);
        // Running the posted work restarts playback, which must begin at the new start mark within
        // 100 ms.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(local.player.isPlaying());
        assertEquals(LocalMusicFragment.startTime, local.player.getCurrentPosition(), 100);
    }
}
