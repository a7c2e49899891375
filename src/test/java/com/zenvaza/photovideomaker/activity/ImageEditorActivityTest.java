/*
 * Robolectric tests for the single-photo editor: adding text in a chosen font and a sticker and
 * then saving, and applying a preview effect. The ShadowMediaBitmap shadow is installed for the
 * whole class. tap lays out a horizontal list at a fixed size and clicks the holder at a position,
 * and pixels copies a bitmap into an int array so two images can be compared pixel by pixel. The
 * editor reads the photo from the "imagePath" and "uri" extras, and for saving it also uses the
 * static MyApplication.editImagePosition.
 */
package com.zenvaza.photovideomaker.activity;

import static com.zenvaza.photovideomaker.ImageScanTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.locale.ShadowMediaBitmap;
import app.media.model.ImageData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
@Config(shadows = ShadowMediaBitmap.class)
public class ImageEditorActivityTest {

    private ImageEditorActivity activity;

    /**
     * Measuring with EXACTLY specs and laying out a 1080x200 strip binds the holder at the
     * position, so findViewHolderForAdapterPosition does not return null.
     */
    private void tap(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static int[] pixels(Bitmap b) {
        // Rows are packed one after another with a stride equal to the width, so index y*width+x
        // is pixel (x,y).
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    @Test
    public void textInFont3AndAStickerAreSavedAsTheFirstPhoto() throws Exception {
        MyApplication app = MyApplication.getInstance();
        app.getImages().clear();
        // Three 300x200 dark grey photos fill the shared list; only the first is edited.
        for (int i = 0; i < 3; i++) {
            File file = photo("DCIM/Camera", i + ".jpg", Color.DKGRAY, 300, 200);
            ImageData image = new ImageData();
            image.imagePath = file.getAbsolutePath();
            image.uri = Uri.fromFile(file);
            app.getImages().add(image);
        }
        ImageData first = app.getImages().get(0);
        // Index 0 is the entry the save is expected to replace; the list size must stay 3.
        MyApplication.editImagePosition = 0;
        activity = Robolectric.buildActivity(ImageEditorActivity.class, new Intent()
                .putExtra("imagePath", first.imagePath).putExtra("uri", first.uri)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper drains, the static preview list holds 12 bitmaps.
        assertEquals(12, ImageEditorActivity.previewBitmaps.size());

        // Position 2 is the third font in the list.
        tap(R.id.rvFonts, 2);
        ((EditText) activity.findViewById(R.id.etText)).setText("Hello");
        activity.findViewById(R.id.btnAddText).performClick();
        assertNotEquals(Typeface.DEFAULT, activity.currentText.getTypeface());
        tap(R.id.rvStickers, 0);
        // Drains work posted by adding the sticker before saving.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnSave).performClick();

        assertTrue(activity.isFinishing());
        ImageData saved = app.getImages().get(0);
        // The replaced entry now points into the ".sel_img" copy directory.
        assertTrue(saved.imagePath.contains(".sel_img"));
        assertEquals(3, app.getImages().size());
        Bitmap before = BitmapFactory.decodeFile(first.imagePath);
        Bitmap after = BitmapFactory.decodeFile(saved.imagePath);
        // Equal widths show the save keeps the photo's size, so the pixel arrays line up index for
        // index.
        assertEquals(before.getWidth(), after.getWidth());
        int[] a = pixels(before), b = pixels(after);
        int changed = 0;
        for (int i = 0; i < a.length; i++) {
            // A pixel counts as changed when its red and blue differences add up to more than 60,
            // with green ignored; grey 68 against white 255 gives 187+187=374.
            if (Math.abs(Color.red(a[i]) - Color.red(b[i])) + Math.abs(Color.blue(a[i]) - Color.blue(b[i])) > 60) {
                changed++;
            }
        }
        // the white text and the coloured sticker cover part of the grey photo
        assertTrue(changed > 500);
    }

    @Test
    public void previewSlotAppliesItsEffect() throws Exception {
        // A plain red 60x40 photo: red 255, blue 0 before any effect.
        File file = photo("DCIM/Camera", "red.jpg", Color.RED, 60, 40);
        activity = Robolectric.buildActivity(ImageEditorActivity.class, new Intent()
                .putExtra("imagePath", file.getAbsolutePath()).putExtra("uri", Uri.fromFile(file))).setup().get();
        // Gallery slot 1 must turn the photo grey, so red and blue at the centre pixel (30,20) of
        // the rendered bitmap must differ by at most 3.
        tap(R.id.rvGallery, 1);
        int grey = activity.render().getPixel(30, 20);
        assertEquals(Color.red(grey), Color.blue(grey), 3);
    }
}
