/*
 * Plays sound previews through one static MediaPlayer and records the playing row in static
 * fields. It also builds song storage folders, parses sound JSON into SongItem objects and checks
 * connectivity. playAudio with isPlaying true releases the old player, creates a new one, starts
 * it once prepared and restarts it on completion; with false it pauses the player and clears the
 * markers. Callers read playingIndex and playingPath to decide which row shows as playing.
 */
package app.music.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.Toast;

import app.locale.FileUtils;
import app.music.model.SongItem;
import com.zenvaza.photovideomaker.MyApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongPlayer {
    static {
        new SongPlayer();
    }

    public static MediaPlayer mediaPlayer;

    /**
     * -1 here and "" in playingPath mean nothing is playing.
     */
    public static int playingIndex = -1;
    public static String playingPath = "";
    public static int selectedIndex = -1;

    /**
     * The path is built as /data/data/<package>/song_data, and mkdir creates only that last folder
     * level.
     */
    public static String getSongDataDir(Context context) {
        String AssetRootPath = "/data/data/" + context.getPackageName() + "/song_data";
        File file = new File(AssetRootPath);
        if (!file.exists()) {
            file.mkdir();
        }
        Log.d("WWW", "AssetRootPath = " + AssetRootPath);
        return file.getAbsolutePath();
    }

    /**
     * A hidden folder (its name starts with a dot) under the music root, created along with any
     * missing parents.
     */
    public String getTheamSongDir() {

        String AssetRootPath = getMusicRootDir() + File.separator + ".TheamSongDir";
        File file = new File(AssetRootPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return AssetRootPath;
    }

    public ArrayList<SongItem> parseSongs(String songJson, Context context) {

        ArrayList<SongItem> songs = new ArrayList<>();

        try {
            if (songJson != null) {
                JSONArray jsonArray = new JSONArray(songJson);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SongItem songItem = new SongItem();
                    songItem.isPlaying = false;
                    songItem.downloading = false;
                    songItem.title = jsonObject.getString("Sound_Name");
                    songItem.url = jsonObject.getString("SoundFile");
                    // optLong gives 0 when Sound_Size is missing. A missing Sound_Name or
                    // SoundFile throws instead, and the whole call returns null.
                    songItem.size = jsonObject.optLong("Sound_Size");

                    // The local path is the theme song folder plus the file name taken from the
                    // URL, so the same URL always maps to the same file.
                    songItem.setPath(getTheamSongDir() + File.separator + MyApplication.getFileName(songItem.url));

                    songs.add(songItem);
                }
                return songs;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public final String getMusicRootDir() {
        String path = FileUtils.musicDir.getAbsolutePath() + File.separator;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public void stopPlayer(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            try {
                // stop() can throw in some player states. It is caught so that release() still
                // runs.
                mediaPlayer.stop();
            } catch (Exception e) {
                Log.d("ERR", "stopPlaying() = " + e.getMessage());
            }
            // playAudio replaces the player next, so the old one is released, not kept for reuse.
            mediaPlayer.release();
        }
    }

    public void playAudio(String path, boolean isPlaying, int position) {

        if (isPlaying) {
            Log.e("rePlayAudio", String.valueOf(path));
            if (path == null) {
            } else {
                // The markers are set before preparing, so the row shows as playing while the
                // audio loads.
                playingIndex = position;
                playingPath = path;

                stopPlayer(mediaPlayer);

                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(path);

                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            player.start();
                        }
                    });
                    // restarts the track when it ends, so it keeps looping
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.start();
                        }
                    });
                    // prepareAsync returns at once; playback begins in onPrepared.
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Nothing plays, so no row is left marked as playing.
                    playingIndex = -1;
                    playingPath = "";
                }
            }
        } else {
            // Pausing keeps the player, so a later playAudio with true releases it before creating
            // a new one.
            playingIndex = -1;
            playingPath = "";
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm = null;
        try {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Returns isOnline's answer. The toast appears only when offline and showToast is set, and any
     * exception counts as offline.
     */
    public boolean checkConnection(Context context, boolean showToast) {
        boolean connected = false;
        try {
            if (isOnline(context)) {
                connected = true;
            } else {
                if (showToast)
                    Toast.makeText(context, "Data/Wifi Not Available", Toast.LENGTH_SHORT).show();
                connected = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            connected = false;
        }
        return connected;
    }
}
