package app.locale;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Host aid: Robolectric's own MediaStore shadow answers Images.Media.getBitmap with a blank 100x100
 * bitmap; this one decodes the stream behind the uri, as the device does. Use with
 * {@code @Config(shadows = ShadowMediaBitmap.class)}.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaBitmap {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        // Closed in the finally below even when decoding throws; a stream BitmapFactory cannot
        // decode gives a null bitmap rather than an exception.
        InputStream in = cr.openInputStream(url);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
}
