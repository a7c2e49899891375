/*
 * Robolectric tests for the video player screen. They use the device and mediaFile helpers from
 * VideoAlbumActivityTest to install a MediaProvider and create a.mp4 in Download/VideoEditor for
 * each test. player() builds the screen with that path in EXTRA_TEXT and an optional KEY naming
 * where it was opened from, and the key decides where back and delete lead. Sharing goes through a
 * chooser, so sent() unwraps EXTRA_INTENT. ConsentMediaProvider replaces the provider to exercise
 * the path where deleting needs the user's approval through a PendingIntent.
 */
package com.zenvaza.photovideomaker.activity;

import static com.zenvaza.photovideomaker.activity.VideoAlbumActivityTest.device;
import static com.zenvaza.photovideomaker.activity.VideoAlbumActivityTest.mediaFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.providers.media.MediaProvider;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SimpleMediaPlayerActivityTest {

    /** Media storage where deleting needs the user's consent, as for another app's video. */
    public static class ConsentMediaProvider extends MediaProvider {
        /**
         * Throwing here makes the screen's direct delete fail, so it falls back to asking for
         * consent.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new SecurityException("not the owner");
        }

        /**
         * Answers any provider call with a PendingIntent for a consent action under the result
         * key; the test then finds that action among the activities started for a result.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent("consent"), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }
    }

    /**
     * Created fresh in setUp for each test.
     */
    private File video;

    @Before
    public void setUp() throws Exception {
        // Installs the plain provider; deletesWithTheUsersConsent later replaces it.
        device(MediaProvider.class);
        video = mediaFile("Download/VideoEditor", "a.mp4", 1000);
    }

    private ActivityController<SimpleMediaPlayerActivity> player(String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleMediaPlayerActivity.class)
                .putExtra(Intent.EXTRA_TEXT, video.getAbsolutePath());
        // Without a key the screen has no origin, and back then only closes.
        if (key != null) {
            intent.putExtra("KEY", key);
        }
        return Robolectric.buildActivity(SimpleMediaPlayerActivity.class, intent).setup();
    }

    private Intent sent(Activity activity) {
        // Share targets are wrapped in a chooser, so the payload is the chooser's EXTRA_INTENT.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void playsTheGivenVideoPausesAndFollowsANewIntent() throws Exception {
        ActivityController<SimpleMediaPlayerActivity> controller = player("FromVideoAlbum");
        SimpleMediaPlayerActivity player = controller.get();
        // The path from EXTRA_TEXT goes to the VideoView, which is already playing once setup
        // returns.
        assertEquals(video.getAbsolutePath(), shadowOf(player.videoView).getVideoPath());
        assertTrue(player.videoView.isPlaying());

        player.findViewById(R.id.llPlayPause).performClick();
        assertFalse(player.videoView.isPlaying());
        // The play/pause icon is shown while paused.
        assertEquals(View.VISIBLE, player.playPauseIcon.getVisibility());

        File other = mediaFile("Download/VideoEditor", "b.mp4", 2000);
        // Pause, new intent, resume is how Android delivers a new intent to a running activity;
        // the player then switches to the new path.
        controller.pause().newIntent(new Intent().putExtra(Intent.EXTRA_TEXT, other.getAbsolutePath())).resume();
        assertEquals(other.getAbsolutePath(), shadowOf(player.videoView).getVideoPath());
    }

    @Test
    public void playsAndSharesAVideoSharedToIt() {
        // findVideoUri gives the file's content URI, as another app would send it, and the screen
        // resolves it back to the file path.
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .setClass(RuntimeEnvironment.getApplication(), SimpleMediaPlayerActivity.class)
                .putExtra(Intent.EXTRA_STREAM, SimpleMediaPlayerActivity.findVideoUri(RuntimeEnvironment.getApplication(), video));
        SimpleMediaPlayerActivity player = Robolectric.buildActivity(SimpleMediaPlayerActivity.class, send).setup().get();
        assertEquals(video.getAbsolutePath(), shadowOf(player.videoView).getVideoPath());

        player.findViewById(R.id.imgShare).performClick();
        Intent share = sent(player);
        assertEquals("video/mp4", share.getType());
        // Sharing hands out a content URI, not a file path.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void sharesToANamedAppOnlyWhenInstalled() {
        SimpleMediaPlayerActivity player = player("FromVideoAlbum").get();
        player.findViewById(R.id.imgWhatsApp).performClick();
        // Without com.whatsapp installed, only a toast appears and nothing is started.
        assertEquals("Please Install Whatsapp", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(player).getNextStartedActivity());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Once the package is known to the package manager, the share intent is addressed to it.
        shadowOf(player.getPackageManager()).installPackage(whatsApp);
        player.findViewById(R.id.imgWhatsApp).performClick();
        assertEquals("com.whatsapp", sent(player).getPackage());
    }

    private void confirmDelete(SimpleMediaPlayerActivity player) {
        // Delete from the options menu asks first; the positive button confirms, and idling lets
        // the deletion finish.
        shadowOf(player).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletesThroughMediaStore() {
        // Opened from the progress screen, a successful delete leads to the album.
        SimpleMediaPlayerActivity player = player("FromProgress").get();
        confirmDelete(player);
        assertFalse(video.exists());
        assertEquals(VideoAlbumActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    @Test
    public void deletesWithTheUsersConsent() {
        device(ConsentMediaProvider.class);
        SimpleMediaPlayerActivity player = player(null).get();
        confirmDelete(player);

        // The failed direct delete makes the screen launch the consent PendingIntent for a result
        // and stay open until it answers.
        ShadowActivity.IntentForResult request = shadowOf(player).getNextStartedActivityForResult();
        assertEquals("consent", request.intent.getAction());
        assertFalse(player.isFinishing());
        // An OK result counts as approval: the screen shows the delete_video_ toast and closes.
        shadowOf(player).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals(player.getString(R.string.delete_video_), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void backFollowsTheKey() {
        String[][] cases = {{"FromVideoAlbum", VideoAlbumActivity.class.getName()},
                {"FromProgress", VideoAlbumActivity.class.getName()}, {"FromNotify", LauncherActivity.class.getName()}};
        // If each branch has a one-half chance, six runs miss one of them with probability 2 ×
        // (1/2)^6 = 1/32. Either branch must lead to the same screen with the same flag.
        for (int run = 0; run < 6; run++) { // the album case shows an ad about half of the time
            for (String[] c : cases) {
                SimpleMediaPlayerActivity player = player(c[0]).get();
                player.onBackPressed();
                Intent next = shadowOf(player).getNextStartedActivity();
                assertEquals(c[1], next.getComponent().getClassName());
                // Every keyed back navigation marks the next screen as coming from the video.
                assertTrue(next.getBooleanExtra("EXTRA_FROM_VIDEO", false));
                assertTrue(player.isFinishing());
            }
        }
        // With no key, back starts nothing and just finishes.
        SimpleMediaPlayerActivity player = player(null).get();
        player.onBackPressed();
        assertNull(shadowOf(player).getNextStartedActivity());
        assertTrue(player.isFinishing());
    }
}
