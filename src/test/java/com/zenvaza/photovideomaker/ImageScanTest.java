/*
 * Checks that MyApplication.initImages groups the photos in device storage into albums through the
 * media provider registered in setUp. Native graphics mode makes Bitmap.compress write real JPEG
 * data, so the scanned photos decode again. Hidden folders, the app's own working copies and
 * non-image files must not show up as albums or images.
 */
package com.zenvaza.photovideomaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.android.providers.media.MediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import app.locale.FileUtils;
import app.media.model.ImageData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class ImageScanTest {

    /** Writes a one-colour JPEG photo into a folder of the device storage. */
    public static File photo(String folder, String name, int color, int w, int h) throws IOException {
        // Folders are relative to the external storage root, e.g. "DCIM/Camera"; mkdirs creates
        // them so the file can be written.
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The whole bitmap is filled with one colour before it is compressed as a JPEG at quality
        // 95.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    @Before
    public void setUp() {
        // Registered under the authority "media" so the scan's MediaStore queries have a provider
        // to answer them.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
    }

    @Test
    public void scanGroupsDevicePhotosIntoAlbums() throws Exception {
        photo("DCIM/Camera", "a.jpg", Color.RED, 40, 30);
        photo("DCIM/Camera", "b.jpg", Color.GREEN, 40, 30);
        File trip = photo("Pictures/Trips", "c.jpg", Color.BLUE, 40, 30);
        // A folder whose name starts with a dot is expected to produce no album.
        photo("Pictures/.hidden", "d.jpg", Color.BLUE, 40, 30);
        // the app's own working copies (title frames) are no album
        photo("Download/VideoEditor/" + FileUtils.getWorkingDir().getName(), "0.jpg", Color.BLUE, 40, 30);
        // A text file beside the Trips photo must not count, which keeps the Trips count at 1.
        new File(trip.getParentFile(), "notes.txt").createNewFile();

        MyApplication app = MyApplication.getInstance();
        app.initImages();

        // Only Camera and Trips appear, in this order.
        assertEquals(Arrays.asList("Camera", "Trips"), app.getImageFolders());
        assertEquals(2, app.getFolderImages("Camera").size());
        ImageData image = app.getFolderImages("Trips").get(0);
        assertEquals(1, app.getFolderImages("Trips").size());
        assertEquals(trip.getAbsolutePath(), image.imagePath);
        // the photo opens through its MediaStore uri
        assertEquals(40, BitmapFactory.decodeStream(app.getContentResolver().openInputStream(image.uri)).getWidth());
    }
}
