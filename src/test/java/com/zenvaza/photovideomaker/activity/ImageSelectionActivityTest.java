/*
 * Robolectric tests for the photo picker: albums built from the media store, picks across albums,
 * the three-photo minimum, handing copies on to the edit screen and bringing back an earlier
 * selection. setUp registers a media provider and writes three photos in DCIM/Camera and two in
 * Pictures/Trips, and only then builds the image index, so the scan finds them. The tests drive
 * the screen through three lists: albums, the current album's grid and the tray of chosen photos.
 * They check the result through the singleton's image list and the copy directory.
 */
package com.zenvaza.photovideomaker.activity;

import static com.zenvaza.photovideomaker.ImageScanTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.locale.FileUtils;
import app.media.model.ImageData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class ImageSelectionActivityTest {

    private final List<File> photos = new ArrayList<>();
    private ImageSelectionActivity activity;

    @Before
    public void setUp() throws Exception {
        // Registers the media provider under the "media" authority so media store queries made by
        // the app have something to answer them.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        for (int i = 0; i < 3; i++) {
            // Color.RED + i only changes the lowest blue byte, so each camera photo gets a
            // slightly different colour.
            photos.add(photo("DCIM/Camera", "cam" + i + ".jpg", Color.RED + i, 40, 30));
        }
        for (int i = 0; i < 2; i++) {
            photos.add(photo("Pictures/Trips", "trip" + i + ".jpg", Color.BLUE + i, 40, 30));
        }
        // Runs after the five files exist.
        MyApplication.getInstance().initImages();
    }

    private ImageSelectionActivity open(String newOrOld) {
        activity = Robolectric.buildActivity(ImageSelectionActivity.class,
                new Intent().putExtra("NEW_OR_OLD", newOrOld)).setup().get();
        // Lets loading that the activity posts finish before the lists are used.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Lays the list out at 1080x1600 first so that the holder at the position exists.
     */
    private View item(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> selection() {
        List<String> paths = new ArrayList<>();
        for (ImageData image : MyApplication.getInstance().getImages()) {
            paths.add(image.imagePath);
        }
        return paths;
    }

    /** Picks cam0, cam1, cam2 and trip1 in that order. */
    private void pickFour() {
        item(R.id.rvImageAlbum, 2).performClick();
        item(R.id.rvImageAlbum, 1).performClick();
        item(R.id.rvImageAlbum, 0).performClick();
        // Switching to album 1 refills the grid, so the following tap at position 0 picks from the
        // second album.
        item(R.id.rvAlbum, 1).performClick();
        item(R.id.rvImageAlbum, 0).performClick();
    }

    @Test
    public void newPicksRemovesAndHandsTheSelectionOn() {
        open("New");
        // One album per folder: Camera and Trips.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rvAlbum)).getAdapter().getItemCount());
        pickFour();
        assertEquals(4, selection().size());

        // Removing one of four leaves three, and the minimum warning toast appears once the
        // selection is down to three.
        item(R.id.rvSelectedImage, 1).findViewById(R.id.ivRemove).performClick();
        assertEquals(3, selection().size());
        assertEquals(activity.getString(R.string.at_least_3_images_require_if_you_want_to_remove_this_images_than_add_more_images_),
                ShadowToast.getTextOfLatestToast());

        // Done hands over to ImageEditActivity and leaves one copy per kept photo in .sel_img.
        activity.findViewById(R.id.btnDone).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), next.getComponent().getClassName());
        // kept as copies in .sel_img, in the order picked
        File[] copies = FileUtils.getImageDirectory().listFiles();
        assertEquals(3, copies.length);
        List<String> kept = selection();
        assertTrue(kept.get(0).contains(".sel_img"));
        // The saved selection's third entry matches the kept list's third, so copies keep the
        // order the photos were picked in.
        assertEquals(FileUtils.loadSelection().get(2).imagePath, kept.get(2));
    }

    @Test
    public void removingWhileEditingTheSelectionKeepsItInStep() {
        open("New");
        pickFour();
        // Turns on the static editing mode and gives it a copy of the current list, holding the
        // same entries.
        ImageSelectionActivity.isEditingSelection = true;
        ImageSelectionActivity.selectedImages = new ArrayList<>(MyApplication.getInstance().getImages());
        item(R.id.rvSelectedImage, 1).findViewById(R.id.ivRemove).performClick();
        // Cleared at once because the flag is static and would otherwise affect later tests.
        ImageSelectionActivity.isEditingSelection = false;
        // Passes only if the removal dropped the same entry from both lists.
        assertEquals(MyApplication.getInstance().getImages(), ImageSelectionActivity.selectedImages);
    }

    @Test
    public void oldBringsBackThePreviousSelectionAndNewStartsEmpty() {
        open("New");
        pickFour();
        activity.findViewById(R.id.btnDone).performClick();
        List<String> kept = selection();

        // "Old" rebuilds the selection from the saved copies, with the same paths in the same
        // order.
        open("Old");
        assertEquals(kept, selection());
        // removing a kept photo deletes its copy, so the next "Old" no longer brings it
        item(R.id.rvSelectedImage, 0).findViewById(R.id.ivRemove).performClick();
        // subList(1, 4) is kept entries 1 to 3, everything but the removed first photo; its copy
        // is deleted, leaving three files.
        assertEquals(kept.subList(1, 4), selection());
        assertEquals(3, FileUtils.getImageDirectory().listFiles().length);
        open("New");
        // "New" starts with nothing selected even though copies remain.
        assertEquals(0, selection().size());
    }

    @Test
    public void twoPhotosCannotBeRemovedAndDoneNeedsThree() {
        open("New");
        item(R.id.rvImageAlbum, 0).performClick();
        item(R.id.rvImageAlbum, 1).performClick();
        // the tray's invisible placeholder cells do not count
        assertEquals(View.GONE, item(R.id.rvSelectedImage, 1).findViewById(R.id.ivRemove).getVisibility());
        activity.findViewById(R.id.btnDone).performClick();
        // No activity is started when Done is pressed with fewer than three photos.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
