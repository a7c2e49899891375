/*
 * Wraps one lazily created MediaPlayer that the bound client loads with setDataSource and then
 * drives with play, pause, seek and the two queries. The prepared flag is shared state that each
 * control checks, so these calls do nothing before a successful load, after a failed one, or after
 * onDestroy. A start command carrying the stop extra only pauses playback and leaves the loaded
 * song in place.
 */
package com.zenvaza.photovideomaker.helpers;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

/**
 * Plays the song being edited. Bound through MusicPlayer; started with the action
 * "musicservicecommand", whose extra "command" may be "stop".
 */
public class MusicService extends Service {

    public static final String ACTION_COMMAND = "musicservicecommand";
    public static final String EXTRA_COMMAND = "command";
    public static final String COMMAND_STOP = "stop";

    private final IBinder binder = new LocalBinder();
    private MediaPlayer player;
    private boolean prepared;

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_COMMAND.equals(intent.getAction())
                && COMMAND_STOP.equals(intent.getStringExtra(EXTRA_COMMAND))) {
            pause();
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        return START_NOT_STICKY;
    }

    /** Loads the file; false when the player cannot open it. */
    public boolean setDataSource(String path) {
        if (player == null) {
            player = new MediaPlayer();
        }
        // reset returns a reused player to the idle state, so a second song can be loaded after
        // the first.
        player.reset();
        // Cleared before the attempt, so a failed load leaves every control inert rather than
        // acting on the old song.
        prepared = false;
        try {
            player.setDataSource(path);
            // prepare blocks the calling thread until the file is ready.
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prepared;
    }

    public void play() {
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seek(int ms) {
        if (prepared) {
            player.seekTo(ms);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /** Playback position in ms. */
    public long getPosition() {
        // Returns 0 when nothing is loaded.
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
        super.onDestroy();
    }
}
