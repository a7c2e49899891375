package com.zenvaza.photovideomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;

import com.android.providers.media.MediaProvider;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class VideoAlbumActivityTest {

    /** A (dummy) media file in the emulated storage, modified at the given second. */
    public static File mediaFile(String folder, String name, long second) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        // The content is four zero bytes; the modification time is set in milliseconds from the
        // given second, and the album is sorted by it.
        Files.write(file.toPath(), new byte[4]);
        file.setLastModified(second * 1000);
        return file;
    }

    /** Storage granted, the given media provider; storage and FileProvider roots of an earlier test
     * (which a late thumbnail load may set again) dropped. */
    public static void device(Class<? extends MediaProvider> provider) {
        ShadowEnvironment.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(provider).create("media");
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @Before
    public void setUp() {
        device(MediaProvider.class);
        // AsyncTasks run synchronously on the calling thread, so loading finishes inside setup().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void listsTheVideosOfTheAppFolderNewestFirst() throws Exception {
        // Only files under Download/VideoEditor count: other.mp4 in Movies is the newest but is
        // left out.
        mediaFile("Download/VideoEditor", "a.mp4", 1000);
        mediaFile("Download/VideoEditor", "c.mp4", 3000);
        mediaFile("Download/VideoEditor", "b.mp4", 2000);
        mediaFile("Movies", "other.mp4", 4000);
        VideoAlbumActivity album = Robolectric.buildActivity(VideoAlbumActivity.class).setup().get();

        assertEquals(3, album.videoList.size());
        for (int i = 0; i < 3; i++) {
            // The expected order is c, b, a, newest modification time first.
            assertEquals("cba".substring(i, i + 1), album.videoList.get(i).name);
        }
        assertEquals(View.GONE, album.findViewById(R.id.list_empty).getVisibility());
    }

    @Test
    public void emptyAlbumOffersANewProject() throws Exception {
        // With only a picture on the device and the image scan done, no videos are listed and the
        // empty view is visible.
        mediaFile("Pictures", "p.png", 1000);
        MyApplication.getInstance().initImages(); // the home screen's scan
        VideoAlbumActivity album = Robolectric.buildActivity(VideoAlbumActivity.class).setup().get();
        View empty = album.findViewById(R.id.list_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Tapping the empty view starts ImageSelectionActivity with NEW_OR_OLD set to New.
        empty.performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("New", next.getStringExtra("NEW_OR_OLD"));
    }

    @Test
    public void reloadsAfterComingBack() throws Exception {
        mediaFile("Download/VideoEditor", "a.mp4", 1000);
        ActivityController<VideoAlbumActivity> album = Robolectric.buildActivity(VideoAlbumActivity.class).setup();
        // b.mp4 appears while the activity is stopped; after it resumes, the adapter holds both
        // files, so the list reloads on return.
        album.pause().stop();
        mediaFile("Download/VideoEditor", "b.mp4", 2000);
        album.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, album.get().recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void backGoesHomeOnceWhenOpenedFromAVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAlbumActivity.class)
                .putExtra("EXTRA_FROM_VIDEO", true);
        VideoAlbumActivity album = Robolectric.buildActivity(VideoAlbumActivity.class, intent).setup().get();
        album.onBackPressed();
        assertEquals(LauncherActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        // A null second intent shows that back started the launcher exactly once.
        assertNull(shadowOf(album).getNextStartedActivity());
        assertTrue(album.isFinishing());
    }

    @Test
    public void sideMenuShowsFiveItemsThatAct() {
        VideoAlbumActivity album = Robolectric.buildActivity(VideoAlbumActivity.class).setup().get();
        // Opens without animation, so the drawer's rows are present at once.
        album.drawerLayout.openDrawer(GravityCompat.START, false);
        // Five rows: Close at index 0, then the four actions in the order of the opened array.
        assertEquals(5, album.drawerContainer.getChildCount());
        // Rate, Share, More, Privacy
        String[] opened = {"market://details?id=" + album.getPackageName(), Intent.ACTION_SEND,
                MoreAppActivity.class.getName(), "https://policy.example/privacy"};
        for (int i = 1; i < 5; i++) {
            album.drawerContainer.getChildAt(i).performClick();
            Intent next = shadowOf(album).getNextStartedActivity();
            // Each action is told apart by a different intent field: share by action, the
            // more-apps page by component, and rate and privacy by data URI.
            String what = i == 2 ? next.getAction() : i == 3 ? next.getComponent().getClassName() : next.getDataString();
            assertEquals(opened[i - 1], what);
        }
        assertEquals("Close", ((TextView) album.drawerContainer.getChildAt(0)).getText().toString());
        album.drawerContainer.getChildAt(0).performClick();
        // Sixty 20 ms frames, about 1.2 s, with computeScroll each frame to advance the drawer's
        // scroller.
        for (int frame = 0; frame < 60; frame++) { // the closing slide
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            album.drawerLayout.computeScroll();
        }
        assertFalse(album.drawerLayout.isDrawerOpen(GravityCompat.START));
        // Closing empties the container, so its rows exist only while the drawer is open.
        assertEquals(0, album.drawerContainer.getChildCount());
    }
}
