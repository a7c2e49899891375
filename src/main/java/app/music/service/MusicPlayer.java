package app.music.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenvaza.photovideomaker.helpers.MusicService;

/**
 * Static front of MusicService: binds to it and forwards playback calls. A song set before the
 * service is connected is loaded once it connects; until then the calls do nothing.
 */
public class MusicPlayer {

    public static MusicService service;
    /**
     * Holds only the latest path set before connecting; an earlier one is overwritten.
     */
    private static String pendingPath;

    /** Binds the activity to the service; the connection is told too. */
    public static void bind(Activity activity, final ServiceConnection connection) {
        Intent intent = new Intent(activity, MusicService.class);
        activity.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (binder instanceof MusicService.LocalBinder) {
                    service = ((MusicService.LocalBinder) binder).getService();
                    // Loads the path that arrived while unbound, then clears it so it is not
                    // loaded again.
                    if (pendingPath != null) {
                        service.setDataSource(pendingPath);
                        pendingPath = null;
                    }
                }
                // The caller's connection is told after service is set, so it can use MusicPlayer
                // at once. It is told even for a binder of another type.
                connection.onServiceConnected(name, binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // With service null, later calls do nothing until it reconnects.
                service = null;
                connection.onServiceDisconnected(name);
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public static void setDataSource(String path) {
        if (service != null) {
            service.setDataSource(path);
        } else {
            // Kept rather than dropped. play() before connecting still does nothing.
            pendingPath = path;
        }
    }

    public static void play() {
        if (service != null) {
            service.play();
        }
    }

    public static void pause() {
        if (service != null) {
            service.pause();
        }
    }

    public static void seek(int ms) {
        if (service != null) {
            service.seek(ms);
        }
    }

    public static boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    /** Playback position in ms. */
    public static long getPosition() {
        // 0 while unbound.
        return service != null ? service.getPosition() : 0;
    }
}
