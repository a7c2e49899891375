package com.zenvaza.photovideomaker.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.activity.LauncherActivity;
import com.zenvaza.photovideomaker.activity.SimpleMediaPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.locale.FileUtils;
import app.media.model.ImageData;
import app.media.model.MediaClip;
import app.text.TextStyleListener;

/**
 * Encodes the frames of ImageCreatorService and the selected music (cut to the video's length)
 * into an MP4 in FileUtils.outputDir at the Settings size, through FFmpegKit. Reports 0..100
 * through onVideoProgress and ends with onVideoCreated(videoPath); posts the render notification.
 */
public class CreateVideoService extends Service {

    /** Id of the render notification (the album cancels it). */
    public static final int NOTIFICATION_ID = 1001;
    public static final String CHANNEL_ID = "video_creation";

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Ongoing while rendering. Later calls reuse the same id and replace it with a dismissible
        // result.
        showNotification(getString(R.string.creating_video), null, true);
        // The frame wait and ffmpeg block, so they run off the main thread. stopSelf(startId)
        // stops the service only if no newer start came in.
        new Thread(new Runnable() {
            @Override
            public void run() {
                createVideo();
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Waits for the frames, keeps the project's photos in the working folder and runs ffmpeg.
     * Returns the video's path, or null when ffmpeg failed.
     */
    public final String createVideo() {
        final MyApplication app = MyApplication.getInstance();
        reportProgress(app, 0);
        // Polls every 100 ms until the latest frame run is flagged done, which also happens after
        // it fails. An interrupt returns null without rendering.
        while (!ImageCreatorService.isImageComplete) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return null;
            }
        }
        ArrayList<String> frames;
        // Copied under the lock the frame writer uses, so the list is not read while it grows or
        // is cleared.
        synchronized (app.videoImages) {
            frames = new ArrayList<>(app.videoImages);
        }
        keepProject(app.getImages());
        FileUtils.outputDir.mkdirs();
        // Named to the second. With -y, two renders in the same second write the same file.
        String name = "Video_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        final File output = new File(FileUtils.outputDir, name + ".mp4");
        // Video length comes from the frame count. For example, 2 photos give 2*25 + 15 = 65
        // frames, and 65 / 25 gives "2.600". Locale.US keeps the decimal point that ffmpeg reads.
        String seconds = String.format(Locale.US, "%.3f", frames.size() / (float) ImageCreatorService.FPS);
        MediaClip music = app.selectedMusic;

        ArrayList<String> command = new ArrayList<>();
        command.add("-y");
        command.add("-framerate");
        command.add(String.valueOf(ImageCreatorService.FPS));
        command.add("-start_number");
        // Frames are numbered from 00000, matching the names ImageCreatorService writes.
        command.add("0");
        command.add("-i");
        command.add(new File(ImageCreatorService.getFrameDir(this), "%05d.jpg").getAbsolutePath());
        if (music != null) {
            // Looped, so a song shorter than the video still fills it; -t cuts it at the end.
            command.add("-stream_loop");
            command.add("-1");
            command.add("-i");
            command.add(music.getPath());
            // Explicit maps take only the frames' video and the song's audio, instead of ffmpeg's
            // automatic stream choice.
            command.add("-map");
            command.add("0:v");
            command.add("-map");
            command.add("1:a");
            command.add("-c:a");
            command.add("aac");
        }
        // Placed after the inputs, so -t limits the output to the frames' length and cuts the
        // looped song.
        command.add("-t");
        command.add(seconds);
        command.add("-s");
        command.add(MyApplication.VIDEO_WIDTH + "x" + MyApplication.VIDEO_HEIGHT);
        command.add("-c:v");
        command.add("libx264");
        command.add("-preset");
        command.add("veryfast");
        // yuv420p keeps the H.264 stream playable by common players.
        command.add("-pix_fmt");
        command.add("yuv420p");
        command.add(output.getAbsolutePath());

        FFmpegSession session = FFmpegKit.execute(command.toArray(new String[0]));
        if (!ReturnCode.isSuccess(session.getReturnCode())) {
            Log.e("CreateVideoService", session.getOutput());
            // A partial file is removed, and the notification becomes a non-ongoing failure
            // message.
            output.delete();
            showNotification(getString(R.string.video_creation_failed), null, false);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.video_creation_failed, Toast.LENGTH_LONG).show();
                    // Leaves the progress screen for the home screen.
                    Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            return null;
        }
        reportProgress(app, 100);
        // Registers the file so galleries and other media apps list it.
        MediaScannerConnection.scanFile(this, new String[]{output.getAbsolutePath()}, new String[]{"video/mp4"}, null);
        showNotification(getString(R.string.video_created), output.getAbsolutePath(), false);
        // After the bar's last animation (300 ms), on the main thread like the screen's other calls.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TextStyleListener listener = app.textStyleListener;
                if (listener != null) {
                    listener.onVideoCreated(output.getAbsolutePath());
                }
            }
        }, 500);
        return output.getAbsolutePath();
    }

    /**
     * Copies the project's photos, in order, into the working folder, which the progress screen
     * keeps as ".<video name>" so the album can reopen the project.
     */
    public final void keepProject(ArrayList<ImageData> images) {
        // Emptied first: a failed render may have left another project's photos.
        FileUtils.deleteFile(FileUtils.getWorkingDir());
        // Copies are named by list index (0.jpg, 1.jpg, ...) to keep order. A photo that fails to
        // copy leaves a gap in the numbering.
        File dir = FileUtils.getWorkingDir();
        for (int i = 0; i < images.size(); i++) {
            File source = new File(images.get(i).imagePath);
            try {
                FileUtils.copyFile(source, new File(dir, i + ".jpg"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void reportProgress(MyApplication app, float progress) {
        TextStyleListener listener = app.textStyleListener;
        if (listener != null) {
            listener.onVideoProgress(progress);
        }
    }

    /** Posts or updates the render notification; with a video it opens the player on it. */
    public final void showNotification(String text, String videoPath, boolean ongoing) {
        // Creating a channel that already exists is allowed, so the channel is always present
        // before notify.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(ongoing);
        if (videoPath != null) {
            Intent intent = new Intent(this, SimpleMediaPlayerActivity.class);
            intent.putExtra("KEY", "FromNotify");
            intent.putExtra(Intent.EXTRA_TEXT, videoPath);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT means a newer video's path replaces the
            // older one in the pending intent.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            builder.setAutoCancel(true);
        }
        // One id for every state, so each call replaces the previous render notification.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
