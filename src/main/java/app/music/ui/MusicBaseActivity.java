package app.music.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvaza.photovideomaker.helpers.MusicService;

/**
 * Base of the screens that use the music service: keeps the bound service and sends it commands.
 */
public class MusicBaseActivity extends AppCompatActivity implements ServiceConnection {

    /** The bound service; null until connected. */
    public MusicService musicService;

    /** Sends a command ("stop") to the music service. */
    public void sendCommand(Context context, String command) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(MusicService.ACTION_COMMAND);
        intent.putExtra(MusicService.EXTRA_COMMAND, command);
        // Goes through startService with an action, so it reaches the service whether or not this
        // activity is bound.
        context.startService(intent);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A binder of another type is ignored, leaving musicService unchanged.
        if (service instanceof MusicService.LocalBinder) {
            musicService = ((MusicService.LocalBinder) service).getService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Null again after a disconnect; check it before each use.
        musicService = null;
    }
}
