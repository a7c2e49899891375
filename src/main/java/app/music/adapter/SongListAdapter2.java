/*
 * Shows a list of songs in a RecyclerView where each row either plays a local track or starts a
 * download for a remote one, and hands a chosen track back to the calling activity. bindSong sets
 * each row's look from the item's local and downloading state and from SongPlayer's static
 * playingPath, and wires the row's clicks. The use button stores the row's path in playingPath.
 * openPreview then has cacheSelectedAudio copy that file to a temp folder and register it with the
 * application, and finishes the hosting activity with RESULT_OK.
 */
package app.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.locale.FileUtils;
import app.music.fragment.CategoriesFragment;
import app.music.fragment.TabFragment;
import app.music.model.SongItem;
import app.music.sound.SongPlayer;
import app.media.model.MediaClip;

import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.activity.PreviewActivity;
import com.zenvaza.photovideomaker.music.CircleImageview;
import com.zenvaza.photovideomaker.view.DonutProgress;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SongListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<SongItem> songs;
    /**
     * -1 when no row is playing; the play toggle sets it to the tapped row's position and back to
     * -1 on pause.
     */
    public int selectedPosition = -1;
    /**
     * Empty until openPreview copies playingPath here; cacheSelectedAudio reads the source file
     * from this path.
     */
    public String selectedPath = "";
    public Context context;
    public CategoriesFragment listener;
    public SongPlayer player;
    public TabFragment downloader;
    /**
     * Passed unchanged to every playAudio call; stays -1 until setSourceIndex is called.
     */
    public int sourceIndex = -1;

    public SongListAdapter2(ArrayList<SongItem> songItems, Context context, TabFragment downloader, CategoriesFragment listener) {
        this.songs = songItems;
        this.context = context;
        this.player = new SongPlayer();
        this.downloader = downloader;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_song_row_music_item, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding, including a holder that fails the cast, is printed and
        // leaves the row partly bound.
        try {
            bindSong((SongViewHolder) holder, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class SongViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView useButton;
        public TextView endTimeText;
        public CircleImageview coverView;
        public ImageView playPauseIcon;
        public LinearLayout playLayout;
        public LinearLayout downloadLayout;
        public LinearLayout useMusicLayout;
        public TextView downloadIcon;

        public DonutProgress donutProgress;

        public SongViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.txt_music_name);
            coverView = itemView.findViewById(R.id.img_content);
            useButton = itemView.findViewById(R.id.txt_use_music);
            endTimeText = itemView.findViewById(R.id.txt_music_end_time);
            playLayout = itemView.findViewById(R.id.img_layout);
            downloadLayout = itemView.findViewById(R.id.ll_download);
            useMusicLayout = itemView.findViewById(R.id.llUseMusic);
            downloadIcon = itemView.findViewById(R.id.iv_dowload);
            playPauseIcon = itemView.findViewById(R.id.img_play_pause);
            donutProgress = itemView.findViewById(R.id.donut_progress);
            // Progress values are read as percentages, so an item progress of 42 fills 42 of the
            // 100 steps.
            donutProgress.setMax(100);
        }
    }

    public void bindSong(SongViewHolder holder, final int position)  {
        final SongItem item = songs.get(position);

        holder.nameText.setText(item.title);
        // Every row shows the same fixed end time rather than the track's measured length.
        String sec = "00.30";
        holder.endTimeText.setText(sec);

        // Remote items show the download control and local items the use control; the progress
        // ring starts hidden in both cases and is shown again below only for a remote item that is
        // downloading.
        if (!item.isLocal()) {
            holder.downloadLayout.setVisibility(View.VISIBLE);
            holder.useMusicLayout.setVisibility(View.GONE);
            holder.donutProgress.setVisibility(View.GONE);
        } else {
            holder.downloadLayout.setVisibility(View.GONE);
            holder.donutProgress.setVisibility(View.GONE);
            holder.useMusicLayout.setVisibility(View.VISIBLE);
        }

        // A row is drawn as playing only when its path equals SongPlayer's static playingPath,
        // which every SongPlayer instance shares; because clicks rebind all rows, this check is
        // what clears the highlight on other rows.
        if (player.playingPath.equals(item.getPath())) {
            holder.coverView.setSelected(true);
            holder.playPauseIcon.setImageResource(R.drawable.ic_icon_pause_white);
            holder.useButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_normal));
        } else {
            holder.coverView.setSelected(false);
            holder.useButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_selected));
            holder.playPauseIcon.setImageResource(R.drawable.ic_icon_play);
        }

        if (!item.isLocal()) {
            if (item.downloading) {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.donutProgress.setVisibility(View.VISIBLE);
                holder.donutProgress.setProgress((int) item.progress);
            } else {
                Log.d("CCC", position + "isDownloading==false");
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.donutProgress.setVisibility(View.GONE);
            }
        }

        holder.useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path must be stored before openPreview, which reads only the static
                // playingPath and shows a toast when it is empty.
                player.playingPath = item.getPath();
                openPreview();
            }
        });

        // position is the one captured when this row was bound, so the click acts on that index
        // until the row is bound again.
        holder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Local tracks toggle between play and pause: the cover's selected flag is flipped
                // first and then read back to decide which way to call playAudio.
                if (songs.get(position).isLocal()) {
                    if (holder.coverView.isSelected()) {
                        holder.coverView.setSelected(false);
                        holder.playPauseIcon.setImageResource(R.drawable.ic_icon_play);
                        holder.useButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_selected));
                    } else {
                        holder.coverView.setSelected(true);
                        holder.playPauseIcon.setImageResource(R.drawable.ic_icon_pause_white);
                        holder.useButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_normal));
                    }
                    if (holder.coverView.isSelected()) {
                        selectedPosition = position;
                        Log.d("SELELLELLE", "cp" + selectedPosition + "==" + position);
                        if (songs.get(position).getPath() != null) {
                            // The listener resets the previously playing item before the new track
                            // starts; an item with a null path skips both the reset and playback.
                            listener.resetPlayingItem();
                            player.playAudio(songs.get(position).getPath(), true, sourceIndex);
                            player.selectedIndex = position;
                        }
                    } else {
                        Log.d("SELELLELLE", "cp-1");
                        selectedPosition = -1;
                        // Pausing clears selectedPosition and calls playAudio for the same path
                        // with false as the second argument.
                        player.playAudio(songs.get(position).getPath(), false, sourceIndex);
                    }
                    // Rebinds every row so each one redraws its play state from playingPath.
                    notifyDataSetChanged();
                } else {
                    // Remote track: start the download once a connection is available
                    SongPlayer player = new SongPlayer();
                    // A new SongPlayer is created only for the connection check; when that check
                    // fails, the tap does nothing more.
                    if (!player.checkConnection(getContext(SongListAdapter2.this), true)) {
                        return;
                    }
                    Log.d("SONGGGGG", "find_uri" + item.url);
                    Log.d("SONGGGGG", "if false find_uri" + item.url);
                    // The downloading flag stops repeated taps from starting a second download of
                    // the same item; the url is passed as both arguments.
                    if (!item.downloading) {
                        item.downloading = true;
                        getDownloader(SongListAdapter2.this).startDownload(item.url, item.url);
                    }
                }
            }
        });
    }

    /**
     * Only the position is kept; the path argument is ignored.
     */
    public void setSourceIndex(String path, int position) {
        this.sourceIndex = position;
    }

    /**
     * Static accessors that the click listener uses to reach this adapter's context and
     * downloader.
     */
    public static Context getContext(SongListAdapter2 songListAdapter2) {
        return songListAdapter2.context;
    }

    public static TabFragment getDownloader(SongListAdapter2 songListAdapter2) {
        return songListAdapter2.downloader;
    }

    /**
     * Returns the length in milliseconds, or 0 when MediaPlayer.create returns null or throws; the
     * player is released right after the duration is read.
     */
    public static int getAudioDuration(String audioUrl, Context context) {
        int duration = 0;
        try {
            MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(audioUrl));
            if (mediaPlayer != null) {
                duration = mediaPlayer.getDuration(); // Duration in milliseconds
                mediaPlayer.release(); // Release the MediaPlayer
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    // Caches the selected track and returns to the preview screen
    public void openPreview() {
        // An empty playingPath means no track was chosen, and only a toast is shown.
        if (!SongPlayer.playingPath.equals("")) {
            selectedPath = SongPlayer.playingPath;
            int duration = getAudioDuration(selectedPath, context);
            TimeUnit.MILLISECONDS.toSeconds(duration);
            // The track is copied before the activity finishes, so the result screen finds the
            // clip already registered; a failed copy keeps this screen open.
            if (!cacheSelectedAudio()) {
                return;
            }
            // context must be an Activity, since it is cast to set the result and to finish.
            Intent intent = new Intent(context, PreviewActivity.class);
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
        } else {
            Toast.makeText(context, "Must select audio", Toast.LENGTH_SHORT).show();
        }
    }

    // Copies the selected track to the temp folder and registers it with the application; false
    // when the copy or its check fails
    public final boolean cacheSelectedAudio() {
        try {
            // Makes sure the temp folder exists; the call has no effect when the folder is already
            // there.
            FileUtils.tempDir.mkdirs();

            File outFile = new File(FileUtils.tempDir, "temp.mp3");

            // Any earlier temp.mp3 is deleted first, so each call overwrites the same single file.
            if (outFile.exists()) {
                FileUtils.deleteFile(outFile);
                outFile.createNewFile();
            }

            File selectedFile = new File(selectedPath);
            // try-with-resources closes both streams even when a read or write fails; the failure
            // then reaches the outer catch, which returns false.
            try (InputStream in = new FileInputStream(selectedFile);
                 FileOutputStream out = new FileOutputStream(outFile)) {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop; for example, a 2500-byte
                // file is copied as 1024, 1024 and 452 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }

            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(outFile.getAbsolutePath());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare runs synchronously and throws when the copy cannot be opened as audio, which
            // makes this method return false; this is the check on the copy.
            mediaPlayer.prepare();

            MediaClip clip = new MediaClip();
            clip.path = outFile.getAbsolutePath();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    clip.endTime = mp.getDuration();
                    mp.stop();
                    mp.release();

                }
            });
            // The clip, with the temp path and the label, becomes the application's selected music
            // before the method returns true.
            clip.label = "temp";
            MyApplication.getInstance().setSelectedMusic(clip);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
