package com.zenvaza.photovideomaker.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.music.activity.SelectMusicActivityA;
import com.zenvaza.photovideomaker.service.CreateVideoService;
import com.zenvaza.photovideomaker.service.ImageCreatorService;

import java.io.File;

import app.adapter.ThemeAdapter;
import app.locale.AdBannerLoader;
import app.media.model.MediaClip;
import moviemaker.theme.MovieTheme;

/**
 * Plays the slideshow of the current frames with the chosen music, offers the themes, the music
 * pickers and the title cards, and saves the video.
 */
public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int REQUEST_MUSIC = 1;

    private static PreviewActivity instance;

    public MyApplication app;
    public ImageView previewImage;
    public View previewLoader;
    public TextView musicName;
    public ThemeAdapter themeAdapter;
    public MediaPlayer musicPlayer;
    public int frameIndex;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** Shows the next frame every 1/FPS s; waits while the frames are still being drawn. */
    public final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            String frame = null;
            // The size check and the read happen under the list's lock, so they see the same list.
            synchronized (app.videoImages) {
                // Wraps to the first frame only once drawing is complete. Until then, reaching the
                // end leaves frame null and the loader shows while it waits.
                if (frameIndex >= app.videoImages.size() && ImageCreatorService.isImageComplete) {
                    frameIndex = 0;
                }
                if (frameIndex < app.videoImages.size()) {
                    frame = app.videoImages.get(frameIndex++);
                }
            }
            previewLoader.setVisibility(frame == null ? View.VISIBLE : View.GONE);
            if (frame != null) {
                previewImage.setImageBitmap(BitmapFactory.decodeFile(frame));
            }
            // The task reposts itself; with FPS 25 the delay is 1000 / 25 = 40 ms. onPause removes
            // it.
            handler.postDelayed(this, 1000 / ImageCreatorService.FPS);
        }
    };

    /** The preview on screen (the title screen closes it before opening a new one). */
    public static PreviewActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // Set on each creation, so getInstance returns the latest preview.
        instance = this;
        app = MyApplication.getInstance();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        previewImage = findViewById(R.id.ivPreview);
        previewLoader = findViewById(R.id.pbPreview);
        musicName = findViewById(R.id.tvMusicName);
        findViewById(R.id.btnArrange).setOnClickListener(this);
        findViewById(R.id.btnTitles).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnMusic).setOnClickListener(this);
        findViewById(R.id.btnTrimMusic).setOnClickListener(this);
        findViewById(R.id.btnOnlineMusic).setOnClickListener(this);

        if (app.selectedTheme == null) {
            // With no theme yet, the first MovieTheme is used and stored as current.
            app.selectedTheme = MovieTheme.values()[0];
            app.setCurrentTheme(app.selectedTheme.toString());
        }
        RecyclerView themes = findViewById(R.id.rvThemes);
        themes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        themeAdapter = new ThemeAdapter(this);
        themes.setAdapter(themeAdapter);

        // The photos may have changed (arranged, titles added): the frames are drawn again.
        app.videoImages.clear();
        // Started on the application context with the theme's name.
        Intent intent = new Intent(app, ImageCreatorService.class);
        intent.putExtra("selected_theme", app.selectedTheme.toString());
        app.startService(intent);
        onThemeChanged();
    }

    /** Restarts the slideshow from the first frame of the theme now being drawn. */
    public void onThemeChanged() {
        // Also makes a Save wait for the new frames before the service has started.
        ImageCreatorService.isImageComplete = false;
        frameIndex = 0;
        previewLoader.setVisibility(View.VISIBLE);
    }

    /** Also after a music picker returns: the pickers set the music in MyApplication. */
    @Override
    protected void onResume() {
        super.onResume();
        MediaClip music = app.selectedMusic;
        musicName.setText(music != null ? new File(music.getPath()).getName() : getString(R.string.preview_music_none));
        startMusic(music);
        // Removed first so that a resume never runs two loops at once.
        handler.removeCallbacks(frameTask);
        handler.post(frameTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While hidden, no frames are decoded and the player is released.
        handler.removeCallbacks(frameTask);
        stopMusic();
    }

    /** Plays the chosen song in a loop with the slideshow. */
    public final void startMusic(MediaClip music) {
        // Any earlier player is released first, so only one song plays.
        stopMusic();
        if (music == null) {
            return;
        }
        try {
            musicPlayer = new MediaPlayer();
            musicPlayer.setDataSource(music.getPath());
            musicPlayer.setLooping(true);
            // prepare() is synchronous. Any failure is only logged, and the preview then runs
            // without music.
            musicPlayer.prepare();
            musicPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stopMusic() {
        if (musicPlayer != null) {
            // A released player cannot be used again, so the field is cleared.
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSave) {
            saveVideo();
        } else if (id == R.id.btnTitles) {
            Intent intent = new Intent(this, NewTitleActivity.class);
            intent.putExtra("ISFROMPREVIEW", true);
            startActivity(intent);
        } else if (id == R.id.btnMusic) {
            // All three pickers share one request code. No result is read here; onResume picks up
            // the music they set.
            startActivityForResult(new Intent(this, SelectMusicActivityA.class), REQUEST_MUSIC);
        } else if (id == R.id.btnTrimMusic) {
            startActivityForResult(new Intent(this, SongEditActivity.class), REQUEST_MUSIC);
        } else if (id == R.id.btnOnlineMusic) {
            startActivityForResult(new Intent(this, OnlineMusicActivtiy.class), REQUEST_MUSIC);
        } else if (id == R.id.btnArrange) {
            // Arrange goes back to the screen below this one.
            onBackPressed();
        }
    }

    /** Starts the render and the progress screen in place of the preview. */
    public final void saveVideo() {
        // The progress screen stays open only while this is true (onVideoCreated clears it).
        AdBannerLoader.canNavigate = true;
        startService(new Intent(this, CreateVideoService.class));
        startActivity(new Intent(this, ProgressActivity.class));
        // Closed so that going back from the progress screen does not return to this preview.
        finish();
    }
}
