/*
 * Checks that ImageCreatorService draws a theme's frame sequence and draws it again when another
 * theme is picked. project writes a red and a blue 80x40 JPEG, adds them to the app's images and
 * sets a 64x64 video size. run starts the service, polls the static isImageComplete flag and
 * checks the frame count. The test opens PreviewActivity, which is expected to start the service
 * with FADE, then taps the second theme and checks that SLIDE restarts it. middlePixel samples the
 * frame halfway through the transition to tell the two apart. CreateVideoServiceTest reuses
 * project, run and FRAMES.
 */
package com.zenvaza.photovideomaker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.activity.PreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.locale.FileUtils;
import app.media.model.ImageData;
import app.text.TextStyleListener;
import moviemaker.theme.MovieTheme;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class ImageCreatorServiceTest {

    /**
     * Each of the two photos is held HOLD_FRAMES, with one transition between them; e.g. a hold of
     * 50 and a transition of 24 would give 124 frames.
     */
    static final int FRAMES = 2 * ImageCreatorService.HOLD_FRAMES + ImageCreatorService.TRANSITION_FRAMES;
    final MyApplication app = MyApplication.getInstance();
    /**
     * Every onFrameProgress value in order; the last one is expected to be 100.
     */
    final List<Float> progress = new ArrayList<>();

    /** Picks a red and a blue photo; the video size is 64x64. */
    static void project(MyApplication app) throws Exception {
        // Must run before outputDir is used below.
        FileUtils.init();
        FileUtils.outputDir.mkdirs();
        // Static sizes read by the services; 64x64 differs from the 80x40 photos, so the height
        // check below shows the frames are scaled.
        MyApplication.VIDEO_WIDTH = 64;
        MyApplication.VIDEO_HEIGHT = 64;
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            File file = new File(Environment.getExternalStorageDirectory(), i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            ImageData image = new ImageData();
            image.imagePath = file.getAbsolutePath();
            app.getImages().add(image);
        }
    }

    /** Runs the service for a start intent as Android would, and waits for its frames. */
    static void run(Intent start) throws Exception {
        Robolectric.buildService(ImageCreatorService.class, start).create().startCommand(0, 1);
        // Polls a static flag for at most 600 rounds of 50 ms (about 30 s) without idling the main
        // looper; the count assert then fails if the frames were not finished.
        for (int i = 0; i < 600 && !ImageCreatorService.isImageComplete; i++) {
            Thread.sleep(50);
        }
        assertEquals(FRAMES, MyApplication.getInstance().videoImages.size());
    }

    private int middlePixel() throws Exception {
        // The first HOLD_FRAMES frames show the first photo, so this index is halfway through the
        // transition, e.g. hold 50 and transition 24 give 62.
        int middle = ImageCreatorService.HOLD_FRAMES + ImageCreatorService.TRANSITION_FRAMES / 2;
        // (8, 32) sits near the left edge at mid-height of a 64x64 frame, where a slide still
        // shows the outgoing photo.
        return BitmapFactory.decodeFile(app.videoImages.get(middle)).getPixel(8, 32);
    }

    @Before
    public void setUp() throws Exception {
        project(app);
        app.setTextStyleListener(new TextStyleListener() {
            public void onVideoCreated(String videoPath) { }
            public void onFrameProgress(float p) { progress.add(p); }
            public void onVideoProgress(float p) { }
        });
    }

    @Test
    public void drawsTheThemesFramesAndRedrawsThemForAnotherTheme() throws Exception {
        // setup() takes the activity through create, start and resume, where it is expected to
        // pick FADE and start the service.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        assertEquals(MovieTheme.FADE, app.selectedTheme);
        // getNextStartedService hands over the intent the activity started, so run drives the same
        // start Android would.
        run(shadowOf(app).getNextStartedService());
        assertEquals(100f, progress.get(progress.size() - 1), 0.01f);
        assertEquals(64, BitmapFactory.decodeFile(app.videoImages.get(0)).getHeight());
        // half-way through a cross-fade, red and blue are mixed
        int faded = middlePixel();
        assertTrue(Color.blue(faded) > 60 && Color.red(faded) > 60);

        RecyclerView themes = preview.findViewById(R.id.rvThemes);
        // Without a measure and layout pass the RecyclerView creates no view holders, and the
        // lookup below would find nothing.
        themes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        themes.layout(0, 0, 1080, 200);
        // Adapter position 1 is the second theme, which is expected to be SLIDE.
        themes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.clickableView).performClick();

        assertEquals(MovieTheme.SLIDE, app.selectedTheme);
        // Picking a new theme must drop the old frames before the new ones are drawn.
        assertTrue(app.videoImages.isEmpty());
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals("SLIDE", again.getStringExtra("selected_theme"));
        run(again);
        // the slide still shows the red photo at the left edge half-way through
        int slid = middlePixel();
        // Strong red with little blue shows the unmixed red photo, unlike the fade's mix of both
        // colours.
        assertTrue(Color.red(slid) > 200 && Color.blue(slid) < 60);
    }
}
