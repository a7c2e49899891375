package com.zenvaza.photovideomaker.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.IBinder;

import com.zenvaza.photovideomaker.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.locale.BitmapUtils;
import app.locale.FileUtils;
import app.media.model.ImageData;
import app.text.TextStyleListener;
import moviemaker.theme.MovieTheme;

/**
 * Draws the slideshow frames of the theme in extra "selected_theme" at the video size from
 * MyApplication.getImages(), lists them in order in MyApplication.videoImages and reports 0..100
 * through TextStyleListener.onFrameProgress. A new start replaces the frames of the previous one.
 */
public class ImageCreatorService extends Service {

    /** Frames per second of the slideshow. */
    public static final int FPS = 25;
    /** Frames each photo stays still. */
    public static final int HOLD_FRAMES = 25;
    /** Frames of each transition between two photos. */
    public static final int TRANSITION_FRAMES = 15;

    /** True once every frame of the latest start is listed in videoImages. */
    public static volatile boolean isImageComplete;
    /** Number of the latest start; an older run stops when it sees a newer one. */
    private static volatile int currentJob;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A missing or unknown theme name throws here, before any job number is taken.
        final MovieTheme theme = MovieTheme.valueOf(intent.getStringExtra("selected_theme"));
        // Each start takes a new number; running threads compare theirs against it and stop when
        // overtaken.
        final int job = ++currentJob;
        // Cleared before the thread starts, so CreateVideoService waits for this start's frames
        // and not an earlier run's.
        isImageComplete = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                createFrames(theme, job);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    /** Folder the frames are written to. */
    public static File getFrameDir(android.content.Context context) {
        return new File(context.getCacheDir(), "frames");
    }

    /**
     * Writes each photo's still frames and the theme's transition to the next photo, as numbered
     * JPEGs (00000.jpg, 00001.jpg, ...).
     */
    public final void createFrames(MovieTheme theme, int job) {
        MyApplication app = MyApplication.getInstance();
        ArrayList<ImageData> images = new ArrayList<>(app.getImages());
        int width = MyApplication.VIDEO_WIDTH;
        int height = MyApplication.VIDEO_HEIGHT;
        File dir = getFrameDir(this);
        // Old frames are deleted so a longer earlier run's files do not follow the new numbering.
        FileUtils.deleteFile(dir);
        dir.mkdirs();
        synchronized (app.videoImages) {
            app.videoImages.clear();
        }
        // For example, 3 photos give 3*25 + 2*15 = 105 frames. The photo list must not be empty,
        // because the first photo is loaded before the loop.
        int total = images.size() * HOLD_FRAMES + Math.max(0, images.size() - 1) * TRANSITION_FRAMES;
        int written = 0;
        // One bitmap and canvas are reused for every transition frame.
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        try {
            Bitmap current = loadPhoto(images.get(0).imagePath, width, height);
            for (int i = 0; i < images.size(); i++) {
                // A still photo is the same picture each frame: compressed once, written many times.
                byte[] still = compress(current);
                for (int f = 0; f < HOLD_FRAMES; f++) {
                    if (!writeFrame(app, dir, written++, still, job)) {
                        return;
                    }
                }
                reportProgress(app, written, total);
                if (i + 1 < images.size()) {
                    Bitmap next = loadPhoto(images.get(i + 1).imagePath, width, height);
                    for (int f = 1; f <= TRANSITION_FRAMES; f++) {
                        // The fraction runs from 1/16 to 15/16 and never reaches 0 or 1, so no
                        // transition frame repeats a still photo.
                        theme.drawTransition(canvas, current, next, f / (float) (TRANSITION_FRAMES + 1), paint);
                        if (!writeFrame(app, dir, written++, compress(frame), job)) {
                            return;
                        }
                    }
                    reportProgress(app, written, total);
                    current = next;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also after a failure, so the video service does not wait for frames that never come.
            if (job == currentJob) {
                isImageComplete = true;
            }
        }
    }

    /** Writes frame number index and lists it, unless a newer start took over. */
    private boolean writeFrame(MyApplication app, File dir, int index, byte[] jpeg, int job) throws IOException {
        // Checked before writing, so an overtaken run stops without writing into the folder a
        // newer start has emptied.
        if (job != currentJob) {
            return false;
        }
        // Five digits, matching the %05d.jpg pattern CreateVideoService gives ffmpeg.
        File file = new File(dir, String.format("%05d.jpg", index));
        FileOutputStream out = new FileOutputStream(file);
        out.write(jpeg);
        out.close();
        synchronized (app.videoImages) {
            // Checked again under the lock: a newer start may have cleared the list during the
            // write, and listing this frame would mix two runs.
            if (job != currentJob) {
                return false;
            }
            app.videoImages.add(file.getAbsolutePath());
        }
        return true;
    }

    private static byte[] compress(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void reportProgress(MyApplication app, int written, int total) {
        TextStyleListener listener = app.textStyleListener;
        if (listener != null) {
            listener.onFrameProgress(written * 100f / total);
        }
    }

    /**
     * Decodes a photo upright (EXIF orientation) and fits it, whole, over a blurred copy that fills
     * the video size.
     */
    public static Bitmap loadPhoto(String path, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Halves while the next halving still covers the video size. For example, a 4000x3000
        // photo for 1280x720 gets size 2 (2000x1500), since 1000 < 1280 stops it. The file's
        // stored sides are compared, before the EXIF rotation.
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap photo = BitmapFactory.decodeFile(path, options);
        if (photo == null) {
            // An undecodable photo ends the whole frame run through createFrames' catch.
            throw new IOException("Can't decode " + path);
        }
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotation = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
        }
        // The cropped background is copied into a mutable ARGB_8888 bitmap.
        Bitmap background = BitmapUtils.scaleCenterCrop(photo, width, height).copy(Bitmap.Config.ARGB_8888, true);
        return BitmapUtils.fitOverBlurredBackground(photo, background, width, height);
    }
}
