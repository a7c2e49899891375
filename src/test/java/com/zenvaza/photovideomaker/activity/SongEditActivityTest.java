/*
 * Tests SongEditActivity, which browses storage folders for audio, loads a song into a waveform,
 * lets the user mark a start and end range, plays that range and saves it as the chosen music.
 * Each test writes real sine-tone MP3s with ffmpeg into the emulated Music folder and opens the
 * activity. It then polls with waitFor until background loading has filled the adapter, the
 * waveform and mMaxPos. Marker positions are waveform pixels, so assertions convert seconds
 * through secondsToPixels and pixelsToSeconds rather than comparing raw seconds.
 */
package com.zenvaza.photovideomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.android.providers.media.MediaProvider;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.helpers.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.locale.FileUtils;
import app.music.service.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongEditActivityTest {
    private Application app;
    /**
     * Music folder under emulated external storage where the tests place their songs; when it
     * holds MP3s, the activity's top level lists this folder as its only entry.
     */
    private File music;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before any activity is built, since the tests read songs
        // from external storage and write the saved range there.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers a MediaProvider under the "media" authority, so MediaStore queries resolve
        // against the emulated storage.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        FileUtils.init();
        // Clears the static service field so each test starts with no service left from an earlier
        // one.
        MusicPlayer.service = null;
        music = new File(Environment.getExternalStorageDirectory(), "Music");
    }

    /**
     * Writes a real MP3 of a 440 Hz sine tone lasting the given seconds, so the activity has
     * actual frames to build a waveform from. The -q:a 9 setting keeps files small. The merged
     * output stream is read to the end before waiting, so a full pipe cannot stall the process,
     * and exit code 0 is asserted.
     */
    private static void mp3(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + seconds, "-q:a", "9", file.getPath())
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
    }

    /**
     * Polls at most 1000 times. Each round runs pending main-looper tasks and then sleeps 20 ms so
     * background threads can progress, about 20 s in all. The final assert fails the test if the
     * condition never holds.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Two songs of 30 s and 40 s; the editor opened with the first loaded. */
    private SongEditActivity openWithSongs() throws Exception {
        mp3(new File(music, "a_song.mp3"), 30);
        mp3(new File(music, "b_song.mp3"), 40);
        final SongEditActivity a = Robolectric.buildActivity(SongEditActivity.class).setup().get();
        // Loading is asynchronous: the adapter, the decoded sound file and the waveform's pixel
        // length mMaxPos must all be ready before a test reads positions.
        waitFor(() -> a.mAdapter != null && a.waveform.hasSoundFile() && a.mMaxPos > 0);
        return a;
    }

    /**
     * Builds a fresh row view and passes it to performItemClick, which calls the list's item-click
     * listener; the position doubles as the row id.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Adapter items are path strings, and only their last path component is compared; returns -1
     * when no row has that name.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (new File((String) list.getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void browsesFoldersSearchesAndGoesBackUp() throws Exception {
        final SongEditActivity a = openWithSongs();
        ListView list = a.findViewById(R.id.pathlist);
        // At the top level the only entry is the Music folder holding both songs.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(music.getAbsolutePath(), list.getAdapter().getItem(0));

        click(list, 0);
        waitFor(() -> a.mAdapter.getCount() == 2);
        assertTrue(rowOf(list, "b_song.mp3") >= 0);

        a.mToolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchView search = (SearchView) a.mToolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The upper-case query "B_S" still matches b_song.mp3 alone, so filtering ignores case.
        search.setQuery("B_S", false);
        waitFor(() -> a.mAdapter.getCount() == 1);
        assertEquals("b_song.mp3", new File((String) list.getAdapter().getItem(0)).getName());

        // Collapsing the search view returns the list to the top level, not to the folder that was
        // being searched.
        a.mToolbar.getMenu().findItem(R.id.action_search).collapseActionView();
        waitFor(() -> a.mAdapter.getCount() == 1 && music.getAbsolutePath().equals(a.mAdapter.getItem(0)));
        click(list, 0);
        waitFor(() -> a.mAdapter.getCount() == 2);
        // Back inside a folder goes up one level and leaves the activity open.
        a.onBackPressed();
        waitFor(() -> a.mAdapter.getCount() == 1 && music.getAbsolutePath().equals(a.mAdapter.getItem(0)));
        assertFalse(a.isFinishing());
    }

    @Test
    public void backAtTheTopLevelLeavesWithoutAnotherScan() throws Exception {
        // A removable card's root is listed too, but the top level stays primary storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers a mounted removable volume with StorageManager before the activity opens, so
        // the scan sees a second volume.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("card",
                new File(app.getCacheDir(), "card"), "Card", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).build());
        SongEditActivity a = openWithSongs();
        a.onBackPressed();
        // The loader staying GONE shows that pressing back started no further scan.
        assertTrue(a.isFinishing());
        assertEquals(View.GONE, a.mLoader.getVisibility());
    }

    @Test
    public void closingStopsTheTextRefresh() {
        ActivityController<SongEditActivity> c = Robolectric.buildActivity(SongEditActivity.class).setup();
        // The display refresh is posted on mHandler once setup completes, and destroy must remove
        // it so it never runs against a destroyed activity.
        assertTrue(c.get().mHandler.hasCallbacks(c.get().mUpdateRunnable));
        c.destroy();
        assertFalse(c.get().mHandler.hasCallbacks(c.get().mUpdateRunnable));
    }

    @Test
    public void noSongsShowsTheToast() throws Exception {
        // No MP3s are written here, so the scan finds nothing; only the start of the toast text is
        // checked.
        Robolectric.buildActivity(SongEditActivity.class).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Music found in device"));
    }

    @Test
    public void pickingASongDrawsItsWaveformWithTheFirst15Seconds() throws Exception {
        final SongEditActivity a = openWithSongs();
        ListView list = a.findViewById(R.id.pathlist);
        click(list, 0);
        waitFor(() -> a.mAdapter.getCount() == 2);
        final int oldMax = a.mMaxPos;
        // Moves the first song's start to 5 s, so the test can show that loading another song
        // resets it to 0.
        a.mStartPos = a.waveform.secondsToPixels(5);
        click(list, rowOf(list, "b_song.mp3"));
        // The first song's range starts at 5 s; the tapped song still plays once loaded, not before.
        assertFalse(a.mPlaying);
        waitFor(() -> a.mMaxPos != oldMax);
        assertTrue(a.mPlaying);

        assertTrue(a.mFilename.endsWith("b_song.mp3"));
        // The 40 s song's pixel length converts back to 40 s within 0.2 s.
        assertEquals(40.0, a.waveform.pixelsToSeconds(a.mMaxPos), 0.2);
        assertEquals(0, a.mStartPos);
        // The default range covers the first 15 s, which the text fields show as 0.00 and 15.00.
        assertEquals(a.waveform.secondsToPixels(15), a.mEndPos);
        // Advances the clock 200 ms so the periodic text refresh has run before the fields are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("0.00", a.startText.getText().toString());
        assertEquals("15.00", a.endText.getText().toString());
        assertTrue(a.startMarker.isShown() && a.endMarker.isShown());
        // Draws the waveform into an off-screen bitmap; the NATIVE graphics mode is what makes
        // drawing produce real pixels. The pixel at x=20, mid-height, must be exactly 0xFF3FA9F5.
        Bitmap drawn = Bitmap.createBitmap(a.waveform.getWidth(), a.waveform.getHeight(), Bitmap.Config.ARGB_8888);
        a.waveform.draw(new Canvas(drawn));
        assertEquals(0xFF3FA9F5, drawn.getPixel(20, a.waveform.getHeight() / 2));
    }

    @Test
    public void markersTypedSecondsZoomAndPlaybackToTheEndMarker() throws Exception {
        // A real MusicService is registered as the binder for bindService, so the activity binds
        // to this same instance and the test can drive it.
        MusicService service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(new Intent()));
        // Gives the shadow MediaPlayer a 30 s duration for any source, so it can prepare the
        // songs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        final SongEditActivity a = openWithSongs();
        assertTrue(a.musicService == service);

        // Typing into a focused field moves the matching marker: 2 and 4 seconds become
        // secondsToPixels(2) and secondsToPixels(4).
        a.startText.requestFocus();
        a.startText.setText("2");
        a.endText.requestFocus();
        a.endText.setText("4");
        assertEquals(a.waveform.secondsToPixels(2), a.mStartPos);
        assertEquals(a.waveform.secondsToPixels(4), a.mEndPos);

        // Dragging the start marker 10 px right moves both; the end marker alone stops at the start.
        a.markerTouchStart(a.startMarker, 100);
        a.markerTouchMove(a.startMarker, 110);
        assertEquals(a.waveform.secondsToPixels(2) + 10, a.mStartPos);
        assertEquals(a.waveform.secondsToPixels(4) + 10, a.mEndPos);
        a.markerTouchStart(a.endMarker, 500);
        a.markerTouchMove(a.endMarker, 0);
        assertEquals(a.mStartPos, a.mEndPos);
        // Restores the 2 s to 4 s range for the zoom and playback checks.
        a.startText.requestFocus();
        a.startText.setText("2");
        a.endText.requestFocus();
        a.endText.setText("4");

        // Zooming in doubles the pixel length, within 2 px for rounding, and zooming out restores
        // it exactly.
        int max = a.mMaxPos;
        a.waveformZoomIn();
        assertEquals(2 * max, a.mMaxPos, 2);
        a.waveformZoomOut();
        assertEquals(max, a.mMaxPos);

        a.startText.clearFocus();
        a.endText.clearFocus();
        // Play starts at the start marker: mPlayStartMs is about 2000 ms, and the player position
        // lies between 1970 and 3000 ms.
        a.playButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.mPlaying);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(2000, a.mPlayStartMs, 30);
        assertTrue(MusicPlayer.getPosition() >= 1970 && MusicPlayer.getPosition() < 3000);
        // After 2.1 s of idle time, past the 2 s range, updateDisplay finds the end marker reached
        // and stops both the activity's flag and the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.updateDisplay();
        assertFalse(a.mPlaying);
        assertFalse(MusicPlayer.isPlaying());

        // The service's "stop" command, sent when another song is picked, pauses the player.
        MusicPlayer.play();
        assertTrue(MusicPlayer.isPlaying());
        a.sendCommand(a, "stop");
        // Robolectric records startService calls without running onStartCommand, so the latest
        // recorded intent is delivered to the service directly.
        Intent stop = shadowOf(app).getAllStartedServices().get(shadowOf(app).getAllStartedServices().size() - 1);
        service.onStartCommand(stop, 0, 1);
        assertFalse(MusicPlayer.isPlaying());
    }

    /** Types the range's start and end seconds, then taps Done. */
    private static void saveRange(SongEditActivity a, String start, String end) {
        a.startText.requestFocus();
        a.startText.setText(start);
        a.endText.requestFocus();
        a.endText.setText(end);
        a.mToolbar.getMenu().performIdentifierAction(R.id.music_menu_done, 0);
    }

    @Test
    public void doneSavesTheSelectedRangeAsTheMusic() throws Exception {
        final SongEditActivity a = openWithSongs();
        saveRange(a, "10", "20");
        // The activity finishes only after the background save has completed.
        waitFor(a::isFinishing);

        File out = new File(FileUtils.musicDir, "temp.mp3");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(out.getAbsolutePath(), MyApplication.getInstance().selectedMusic.getPath());
        // getEndTime holds the clip length in milliseconds: 20 s minus 10 s gives 10000.
        assertEquals(10000, MyApplication.getInstance().selectedMusic.getEndTime());
        assertFalse(MyApplication.getInstance().isDefaultMusic);
        // ffprobe prints the bare duration in seconds. A 10 s result, within 0.2 s, shows the
        // audio itself was cut, not just the stored end time.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", out.getPath()).start();
        double seconds = Double.parseDouble(new BufferedReader(new InputStreamReader(p.getInputStream())).readLine());
        assertEquals(10.0, seconds, 0.2);
    }

    @Test
    public void anEmptyRangeShowsTheTooSmallAlertAndStays() throws Exception {
        final SongEditActivity a = openWithSongs();
        saveRange(a, "10", "10");
        // ProgressDialog extends AlertDialog, so it is excluded in order to wait for the error
        // alert itself.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals(app.getString(R.string.too_small_error),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The progress dialog must be dismissed once the error is shown.
        assertFalse(a.mProgressDialog.isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void formatsSecondsToHundredths() throws Exception {
        // Built without setup, since formatSeconds needs no views.
        SongEditActivity a = Robolectric.buildActivity(SongEditActivity.class).get();
        // Rounds rather than truncates: 3.456 gives 3.46 and 1.996 carries to 2.00, and 0 still
        // shows two decimals.
        assertEquals("3.46", a.formatSeconds(3.456));
        assertEquals("2.04", a.formatSeconds(2.04));
        assertEquals("2.00", a.formatSeconds(1.996));
        assertEquals("0.00", a.formatSeconds(0));
    }

    @Test
    public void offsetStaysWithinTheWaveformAndMarkersFollowKeys() throws Exception {
        SongEditActivity a = openWithSongs();
        // With a 200 px view, the largest offset goal is mMaxPos minus half the width, mMaxPos -
        // 100; a negative request clamps to 0.
        a.mWidth = 200;
        a.setOffsetClamped(a.mMaxPos);
        assertEquals(a.mMaxPos - 100, a.mOffsetGoal);
        a.setOffsetClamped(-50);
        assertEquals(0, a.mOffsetGoal);

        // Moving start 10 px left from 5 stops at 0, and the end moves by the 5 px actually moved,
        // from 40 to 35.
        a.mStartPos = 5;
        a.mEndPos = 40;
        a.markerLeft(a.startMarker, 10);
        assertEquals(0, a.mStartPos);
        assertEquals(35, a.mEndPos);
        // With both markers at 20, moving the end 5 px left drags the start along to 15, so start
        // never passes end.
        a.mEndPos = a.mStartPos = 20;
        a.markerLeft(a.endMarker, 5);
        assertEquals(15, a.mStartPos);
        assertEquals(15, a.mEndPos);
        // Moving start 10 px right from mMaxPos - 3 stops at mMaxPos, and the end, already at
        // mMaxPos, goes no further.
        a.mStartPos = a.mMaxPos - 3;
        a.mEndPos = a.mMaxPos;
        a.markerRight(a.startMarker, 10);
        assertEquals(a.mMaxPos, a.mStartPos);
        assertEquals(a.mMaxPos, a.mEndPos);
    }

    @Test
    public void unsupportedFilesReportTheirExtension() throws Exception {
        SongEditActivity a = openWithSongs();
        // An empty .wma file is set directly as mFilename and loaded; the alert message ends with
        // the extension after a space.
        File clip = new File(music, "clip.wma");
        clip.createNewFile();
        a.mFilename = clip.getPath();
        a.loadAudio();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.bad_extension_error) + " wma",
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void savingReplacesThePreviousTempFile() throws Exception {
        SongEditActivity a = Robolectric.buildActivity(SongEditActivity.class).get();
        File old = new File(FileUtils.musicDir, "temp.mp3");
        old.getParentFile().mkdirs();
        old.createNewFile();
        // buildOutputPath("temp") returns the temp.mp3 path in musicDir and has already deleted
        // the file that was there.
        assertEquals(old.getAbsolutePath(), a.buildOutputPath("temp"));
        assertFalse(old.exists());
    }
}
