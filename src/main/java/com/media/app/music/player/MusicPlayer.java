/*
 * One MediaPlayer lives for the whole object and is reused for each song. setSource and prepare
 * must run before start, pause, seekTo or the position queries can act on a song, and release ends
 * the player for good.
 */
package com.media.app.music.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Plays one song at a time for the local music list, over a MediaPlayer. setSource replaces the
 * current song; prepare() loads it synchronously.
 */
public class MusicPlayer {
    public Context context;
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public Uri source;

    public MusicPlayer(Context context) {
        this.context = context;
    }

    public void setSource(Uri uri) {
        source = uri;
        // reset returns the player to its idle state, which setDataSource needs even while a song
        // is playing.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(context, uri);
        } catch (IOException e) {
            // A song that cannot be opened is only logged, so the caller is not told.
            e.printStackTrace();
        }
    }

    public Uri getSource() {
        return source;
    }

    public void prepare() {
        try {
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /** Play position in milliseconds. */
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public void seekTo(long ms) {
        // The position is narrowed to int, which holds about 24 days of milliseconds.
        mediaPlayer.seekTo((int) ms);
    }

    public void release() {
        mediaPlayer.release();
    }
}
