/*
 * Robolectric tests, with native graphics so pixels are really drawn, of three bitmap helpers:
 * loading a JPEG with its EXIF orientation applied, blurring, and placing a photo over a
 * background. halves builds a left-red, right-blue image whose colour edge gives each test known
 * places to look. reddish checks colours loosely because JPEG compression and blurring shift them.
 */
package app.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
@Config(shadows = ShadowMediaBitmap.class)
public class BitmapUtilsTest {

    /** Left half red, right half blue. */
    private static Bitmap halves(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(b).drawRect(w / 2f, 0, w, h, blue);
        return b;
    }

    private static boolean reddish(int c) {
        // Red above 200 with blue below 60 tolerates compression and blur noise while still
        // telling the two halves apart.
        return Color.red(c) > 200 && Color.blue(c) < 60;
    }

    @Test
    public void exifRotationIsApplied() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "rotated.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is still lossy JPEG, so later checks use reddish rather than exact
            // colours.
            halves(80, 40).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Bitmap plain = BitmapUtils.loadOrientedBitmap(context, file.getAbsolutePath(), Uri.fromFile(file));
        assertEquals(80, plain.getWidth());

        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap turned = BitmapUtils.loadOrientedBitmap(context, file.getAbsolutePath(), Uri.fromFile(file));
        // An 80x40 image turned a quarter turn becomes 40x80.
        assertEquals(40, turned.getWidth());
        assertEquals(80, turned.getHeight());
        // a quarter turn clockwise puts the red left half on top
        assertTrue(reddish(turned.getPixel(20, 10)));
        // The point (20, 70) lies in the lower half, where the blue half lands.
        assertTrue(!reddish(turned.getPixel(20, 70)));
    }

    @Test
    public void blurSpreadsColoursAcrossEdgesOnly() {
        Bitmap source = halves(100, 20);
        Bitmap blurred = BlurUtils.blur(source, 25, false);
        // A new bitmap comes back, and the source keeps its exact red at x 49, its last red
        // column.
        assertNotSame(source, blurred);
        assertEquals(Color.RED, source.getPixel(49, 10));
        int edge = blurred.getPixel(49, 10);
        // x 49 borders the blue that starts at x 50, so blue bleeds in.
        assertTrue(Color.red(edge) < 230 && Color.blue(edge) > 25);
        // x 2 is 47 pixels from the edge, beyond radius 25, so it stays exactly red.
        assertEquals(Color.RED, blurred.getPixel(2, 10));
        // With the last argument true, the very bitmap passed in is returned.
        assertSame(source, BlurUtils.blur(source, 5, true));
    }

    @Test
    public void fitOverBlurredBackgroundCentresThePhoto() {
        Bitmap photo = Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        Bitmap result = BitmapUtils.fitOverBlurredBackground(photo, halves(200, 200), 200, 200);
        assertEquals(Color.GREEN, result.getPixel(100, 100));
        // x 10 lies outside the centred photo, so the background's red left half shows there. It
        // is checked loosely because the background is processed.
        assertTrue(reddish(result.getPixel(10, 100)));
    }
}
