/*
 * Robolectric tests for the screen that reorders and trims the chosen photos, covering drag moves,
 * removal limits, deleting saved copies, the edit dialog and reloading a finished video's photos.
 * Every test works on the application singleton's shared image list: select appends entries, open
 * starts the activity, and names reads the list back as file names, so assertions see exactly what
 * the activity changed. relayout must run after any change to the data, because row only finds
 * view holders for laid-out positions. setUp resets the list and the static title flag before each
 * test.
 */
package com.zenvaza.photovideomaker.activity;

import static com.zenvaza.photovideomaker.ImageScanTest.photo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.locale.FileUtils;
import app.media.model.ImageData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class ImageEditActivityTest {

    private final MyApplication app = MyApplication.getInstance();
    private ImageEditActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Static, and removeStopsAtTheMinimumAndNeverTakesATitleFrame sets it true, so it is
        // cleared here before each test.
        MyApplication.isTitleAdded = false;
        app.getImages().clear();
    }

    private void select(String... names) throws Exception {
        for (String name : names) {
            // Each photo is a 40x30 green image; the tests only look at its file name and path.
            File file = photo("DCIM/Camera", name, Color.GREEN, 40, 30);
            ImageData image = new ImageData();
            image.imagePath = file.getAbsolutePath();
            image.uri = Uri.fromFile(file);
            app.getImages().add(image);
        }
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.rvSelectedImages);
        // Laid out at once so that row(i) returns holders straight after opening.
        relayout();
    }

    private void relayout() {
        // Runs posted main-thread work first, so the adapter holds current data before the list is
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed 1080x1600 size with EXACTLY specs makes the list bind the rows the tests ask
        // for.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
    }

    private RecyclerView.ViewHolder row(int position) {
        return list.findViewHolderForAdapterPosition(position);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (ImageData image : app.getImages()) {
            names.add(new File(image.imagePath).getName());
        }
        return names;
    }

    @Test
    public void dragThirdToFrontChangesTheOrderReachingThePreview() throws Exception {
        select("a.jpg", "b.jpg", "c.jpg");
        open(new Intent());
        // The same holder is moved twice: [a,b,c] becomes [a,c,b] after the first onMove and
        // [c,a,b] after the second; clearView then ends the drag.
        RecyclerView.ViewHolder third = row(2);
        activity.dragCallback.onMove(list, third, row(1));
        activity.dragCallback.onMove(list, third, row(0));
        activity.dragCallback.clearView(list, third);
        relayout();
        assertEquals(Arrays.asList("c.jpg", "a.jpg", "b.jpg"), names());

        // Only the class of the started activity is checked; the reordered list reaches it through
        // the shared singleton.
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(PreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // after the drop each row acts on its new place
        row(0).itemView.findViewById(R.id.ivRemove).performClick();
        // Row 0 now holds c, so removing it from [c,a,b] leaves [a,b].
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), names());
    }

    @Test
    public void removeStopsAtTheMinimumAndNeverTakesATitleFrame() throws Exception {
        select("a.jpg", "b.jpg", "c.jpg");
        open(new Intent());
        // Three photos down to two; at two the remove icon must be hidden.
        row(0).itemView.findViewById(R.id.ivRemove).performClick();
        relayout();
        assertEquals(2, app.getImages().size());
        assertEquals(View.GONE, row(0).itemView.findViewById(R.id.ivRemove).getVisibility());

        // Brings the list to five entries; the shared list does not notify the adapter, so
        // notifyDataSetChanged is called by hand below.
        select("d.jpg", "e.jpg", "f.jpg");
        MyApplication.isTitleAdded = true;
        activity.adapter.notifyDataSetChanged();
        relayout();
        // With the title flag on, the first and last rows (0 and 4) keep their remove icons hidden
        // while the middle row 2 shows one.
        assertEquals(View.GONE, row(0).itemView.findViewById(R.id.ivRemove).getVisibility());
        assertEquals(View.VISIBLE, row(2).itemView.findViewById(R.id.ivRemove).getVisibility());
        assertEquals(View.GONE, row(4).itemView.findViewById(R.id.ivRemove).getVisibility());
    }

    @Test
    public void deletingACopyWithoutTitleFramesTakesOnlyThatCopy() throws Exception {
        // Empties the saved-copy directory so the file counts below start from this test's three
        // copies.
        FileUtils.clearSelection();
        select("a.jpg", "b.jpg", "c.jpg");
        FileUtils.saveSelection(app.getImages());
        open(new Intent());
        // The counts go 3 to 2 to 1, so each call removes exactly one copy.
        activity.adapter.deleteSelectedFile(0);
        assertEquals(2, FileUtils.getImageDirectory().listFiles().length);
        activity.adapter.deleteSelectedFile(1);
        assertEquals(1, FileUtils.getImageDirectory().listFiles().length);
    }

    @Test
    public void editOpensTheDialogThenTheEditorForThatPhoto() throws Exception {
        select("a.jpg", "b.jpg", "c.jpg");
        open(new Intent());
        row(1).itemView.findViewById(R.id.ivEdit).performClick();
        // The tapped row's position is stored in the static editImagePosition before the dialog
        // shows.
        assertEquals(1, MyApplication.editImagePosition);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button leads to the editor; the looper is drained in case the start is
        // posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the path of the same list entry under the "imagePath" extra.
        assertEquals(app.getImages().get(1).imagePath, editor.getStringExtra("imagePath"));
    }

    @Test
    public void albumEditReloadsTheFinishedVideosPhotos() throws Exception {
        // A finished-video folder is built by hand, with names written out of order.
        File project = new File(FileUtils.outputDir, ".Video_1");
        project.mkdirs();
        // Numeric order is expected (0, 1, 2, 10), not string order, which would put 10 before 2.
        for (String name : new String[]{"10.jpg", "2.jpg", "0.jpg", "1.jpg"}) {
            FileUtils.copyFile(photo("tmp", name, Color.RED, 20, 20), new File(project, name));
        }
        // These extras put the screen in album mode, naming the ".Video_1" folder without its dot.
        open(new Intent().putExtra("KEY", "FromVideoAlbumActivity")
                .putExtra("VideoAlbum", true).putExtra("VideoAlbumName", "Video_1"));
        assertEquals(Arrays.asList("0.jpg", "1.jpg", "2.jpg", "10.jpg"), names());
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
