/*
 * Robolectric tests of the album's rows. Each test creates videos through shared helpers, opens
 * VideoAlbumActivity, then builds and binds rows straight from its adapter and clicks a row or
 * runs a toolbar menu action. Results are read from the activity's shadow, which records started
 * intents, and from ShadowDialog for the delete prompt. openAlbum stores the activity, so it must
 * run before row or menu. Calling it again gives a fresh activity that rereads the folder.
 */
package app.adapter;

import static com.zenvaza.photovideomaker.activity.VideoAlbumActivityTest.device;
import static com.zenvaza.photovideomaker.activity.VideoAlbumActivityTest.mediaFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.providers.media.MediaProvider;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.activity.ImageEditActivity;
import com.zenvaza.photovideomaker.activity.VideoAlbumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.locale.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class VideoAlbumAdapterTest {

    private VideoAlbumActivity album;

    @Before
    public void setUp() {
        device(MediaProvider.class);
    }

    private VideoAlbumActivity openAlbum() {
        return album = Robolectric.buildActivity(VideoAlbumActivity.class).setup().get();
    }

    private VideoAlbumAdapter.VideoViewHolder row(int position) {
        // Rows are created and bound by hand rather than laid out, so any position can be checked
        // however many would fit on screen. Passing the view type gives each position the holder
        // its type needs.
        VideoAlbumAdapter.VideoViewHolder holder = album.adapter.onCreateViewHolder(album.recyclerView, album.adapter.getItemViewType(position));
        album.adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private Menu menu(int position) {
        return ((Toolbar) row(position).itemView.findViewById(R.id.list_item_video_toolbar)).getMenu();
    }

    @Test
    public void tapPlaysEachVideoOnceBetweenAdRows() throws Exception {
        List<String> expected = new ArrayList<>(), played = new ArrayList<>();
        // Files are made from v9 down to v1, and the expected list keeps that order, so the album
        // must list v9 first.
        for (int i = 9; i >= 1; i--) {
            expected.add(mediaFile("Download/VideoEditor", "v" + i + ".mp4", 1000 * i).getAbsolutePath());
        }
        openAlbum();
        for (int p = 0; p < album.adapter.getItemCount(); p++) {
            VideoAlbumAdapter.VideoViewHolder holder = row(p);
            // Only view-type-0 rows are tapped. Rows of other types, the ad rows of the test's
            // name, add nothing, so a repeated or skipped video breaks the final equality.
            if (album.adapter.getItemViewType(p) == 0) {
                holder.itemView.findViewById(R.id.list_item_video_clicker).performClick();
                // getNextStartedActivity removes the intent it returns, so each tap is matched to
                // its own launch.
                Intent next = shadowOf(album).getNextStartedActivity();
                assertEquals("FromVideoAlbum", next.getStringExtra("KEY"));
                played.add(next.getStringExtra(Intent.EXTRA_TEXT));
            }
        }
        assertEquals(expected, played);
    }

    @Test
    public void rowMenuSharesTheVideoAsContentUri() throws Exception {
        mediaFile("Download/VideoEditor", "a.mp4", 1000);
        openAlbum();
        menu(0).performIdentifierAction(R.id.action_share_native, 0);
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does. The test
        // unwraps it to check the type and that the stream is a content Uri.
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void editOnlyWhenTheProjectFolderWasKept() throws Exception {
        mediaFile("Download/VideoEditor", "a.mp4", 1000);
        mediaFile("Download/VideoEditor", "b.mp4", 2000);
        // A hidden folder named after b.mp4's base name is made for b only. The assertions rely on
        // b.mp4 being row 0 and a.mp4 row 1.
        new File(FileUtils.outputDir, ".b").mkdirs();
        openAlbum();
        assertFalse(menu(1).findItem(R.id.action_edit).isVisible());
        Menu b = menu(0);
        assertTrue(b.findItem(R.id.action_edit).isVisible());

        b.performIdentifierAction(R.id.action_edit, 0);
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), next.getComponent().getClassName());
        // The extra carries the base name without its .mp4 extension.
        assertEquals("b", next.getStringExtra("VideoAlbumName"));
    }

    @Test
    public void deleteAfterConfirmation() throws Exception {
        File a = mediaFile("Download/VideoEditor", "a.mp4", 1000);
        mediaFile("Download/VideoEditor", "b.mp4", 2000);
        mediaFile("Download/VideoEditor", "c.mp4", 3000);
        openAlbum();
        // Row 2 holds a.mp4, as the dialog text check confirms.
        menu(2).performIdentifierAction(R.id.action_delete, 0);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().endsWith(" a.mp4 ?"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the confirm button before the file and the
        // counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.exists());
        assertEquals(2, album.adapter.getItemCount());
        // A reopened album rereads the folder, showing the deletion lasts beyond the adapter's own
        // list.
        assertEquals(2, openAlbum().videoList.size());
    }
}
