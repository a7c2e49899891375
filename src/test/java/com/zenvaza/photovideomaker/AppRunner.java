/*
 * Runs the app under Robolectric and saves a picture of each screen it reaches, rather than
 * checking results. It copies an optional media folder into device storage, grants storage
 * permissions and registers the media provider. It then opens the splash, advances the clock by
 * the splash delay and opens the activity the splash started. The save method renders each screen
 * into a numbered PNG.
 */
package com.zenvaza.photovideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.zenvaza.photovideomaker.activity.SplashscreenActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command's host (README): starts the app as a user would under Robolectric and saves a
 * PNG of each screen it reaches. Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    /**
     * Numbers the saved files in the order the screens were reached, e.g.
     * 1-SplashscreenActivity.png.
     */
    private int screen;

    @Test
    public void start() throws Exception {
        // Taken from the "media" system property. The folder is copied under the storage root with
        // its own name, so /x/Photos becomes Photos there.
        String media = System.getProperty("media");
        if (media != null && !media.isEmpty()) {
            File folder = new File(media);
            FileUtils.copyDirectory(folder, new File(Environment.getExternalStorageDirectory(), folder.getName()));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registered under the authority "media" so the app's MediaStore queries reach a provider.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");

        Activity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        save(splash);
        // Advancing by the splash delay lets the splash's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashscreenActivity.splashDelay));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only the first activity the splash started is followed, whatever its class.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        save(Robolectric.buildActivity(type, next).setup().get());
    }

    private void save(Activity activity) throws Exception {
        // Idling first runs posted work, so the screen shows the state it reaches on its own.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Exact specs at the display size give the decor view a definite size before it is drawn
        // into a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written under target/screens, whose parent folders are created on the next line.
        File file = new File("target/screens", (++screen) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("In front: " + activity.getClass().getName() + " -> " + file);
    }
}
