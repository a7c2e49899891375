/*
 * Shows one folder's songs in a RecyclerView, lets the user preview a song and pick it, and
 * filters the rows by title. The constructor copies the folder's list from
 * LocalMusicFragment.songsByFolder into shownSongs, which the item count, binding and click
 * handlers all index into; the filter later swaps that list on the UI thread. Preview state lives
 * in static fields of LocalMusicFragment (playingSongId, selectedTab, selectedPosition, startTime,
 * endTime), and onBindViewHolder reads them to mark the playing row. Picking a row runs
 * trimAndSelect, which cuts the chosen range into a temp mp3 with FFmpeg, stores it as the app's
 * selected music and finishes the host, so context must be an Activity.
 */
package app.music.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import app.media.model.MediaClip;
import app.locale.FileUtils;
import app.music.fragment.FolderSongsFragment;
import app.music.fragment.LocalMusicFragment;
import app.music.model.Song;

import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.music.CircleImageview;
import com.zenvaza.photovideomaker.music.activity.SelectMusicActivityA;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * The folder's full song list. The filter always searches this list and never shownSongs, so
     * clearing the query brings every row back.
     */
    public List<Song> allSongs;
    public Context context;
    public LocalMusicFragment localMusicFragment;
    public FolderSongsFragment fragment;
    public List<Song> originalSongs;
    /**
     * The rows currently displayed. Every position passed to binding and click handlers indexes
     * into this list.
     */
    public List<Song> shownSongs;

    public SongListAdapter(FolderSongsFragment fragment, LocalMusicFragment localMusicFragment, Context context) {
        this.fragment = fragment;
        this.localMusicFragment = localMusicFragment;
        this.context = context;

        // The folder id must be a key of songsByFolder, because allSongs.size() is called right
        // after this lookup.
        this.allSongs = this.localMusicFragment.songsByFolder.get(fragment.getFolderId());
        this.originalSongs = this.localMusicFragment.songs;

        // A separate copy, so later filtering can replace shownSongs without touching the
        // fragment's own list.
        this.shownSongs = new ArrayList<Song>();
        for (int i = 0; i < this.allSongs.size(); i++) {
            this.shownSongs.add(this.allSongs.get(i));
        }
    }

    public static LocalMusicFragment getLocalMusicFragment(SongListAdapter adapter) {
        return adapter.localMusicFragment;
    }

    /**
     * Converts milliseconds to zero-padded HH:MM:SS and drops the leftover milliseconds. For
     * example, 3725500 ms becomes 3725 s, which is 1 h, 2 min and 5 s, giving "01:02:05". The same
     * string is shown in rows and passed to FFmpeg as -ss and -t.
     */
    public String formatDuration(long ms) {
        String s_hh, s_mm, s_ss;
        ms = ms / 1000;
        int hh = (int) (ms / 3600);
        ms = ms % 3600;
        int mm = (int) (ms / 60);
        ms = ms % 60;
        int ss = (int) ms;
        s_hh = String.format("%02d", hh);
        s_mm = String.format("%02d", mm);
        s_ss = String.format("%02d", ss);
        String duration = s_hh + ":" + s_mm + ":" + s_ss;
        return duration;
    }

    /**
     * Makes sure the temp audio folder exists and deletes any earlier file with the same name, so
     * each trim writes a fresh "<name>.mp3" there. Returns its absolute path.
     */
    public final String prepareOutputFile(CharSequence out_file_name) {
        FileUtils.tempAudioDir.mkdirs();
        File file = new File(FileUtils.tempAudioDir, out_file_name + ".mp3");
        if (file.exists()) {
            FileUtils.deleteFile(file);
        }
        return file.getAbsolutePath();
    }

    public final void showErrorById(final Exception exception, final int messageResourceId) {
        showResultDialog(exception, this.context.getResources().getText(messageResourceId));
    }

    /**
     * A non-null exception gives the failure title and sets RESULT_CANCELED; null gives the
     * success title. The dialog cannot be cancelled, so only OK closes it, and OK always finishes
     * the Activity.
     */
    public final void showResultDialog(final Exception exception, final CharSequence descMsg) {
        CharSequence title;
        if (exception != null) {
            title = this.context.getResources().getText(R.string.alert_title_failure);
            ((Activity) context).setResult(Activity.RESULT_CANCELED, new Intent());
        } else {
            title = this.context.getResources().getText(R.string.alert_title_success);
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context).setTitle(title).setMessage(descMsg).setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        });
        alert.setCancelable(false);
        alert.show();
    }


    @Override
    public int getItemCount() {
        return this.shownSongs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null if inflating the row layout throws.
        SongViewHolder vh = null;
        try {
            View sv = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_local_music_item, parent, false);
            vh = new SongViewHolder(sv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vh;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final SongViewHolder viewholder = (SongViewHolder) holder;
        final Song song = this.shownSongs.get(position);
        viewholder.durationView.setText(formatDuration(song.getDuration()));
        viewholder.titleView.setText(song.getTitle());
        // Checked songs skip this block, so a recycled holder keeps whatever play state it was
        // last given.
        if (!song.isChecked()) {
            // On the first tab, while no song has been previewed yet (id 0), the first shown song
            // counts as playing, so the list opens with row 0 highlighted.
            if (fragment.getTabIndex() == 0 && LocalMusicFragment.playingSongId == 0) {
                LocalMusicFragment.playingSongId = shownSongs.get(0).getId();
            }

            // Only the row whose id matches playingSongId gets the pause icon and a selected
            // circle. Every other row is reset to the play icon, because holders are reused across
            // positions.
            if (LocalMusicFragment.playingSongId != shownSongs.get(position).getId()) {
                viewholder.circleImage.setSelected(false);
                viewholder.useButton.setBackground(ContextCompat.getDrawable(context, com.yellowchillymobileapps.videoeditorphototovideomaker.R.drawable.btn_gradiant_use_selected));
                viewholder.playPauseIcon.setImageResource(R.drawable.ic_icon_play);
            } else {
                viewholder.useButton.setBackground(ContextCompat.getDrawable(context, com.yellowchillymobileapps.videoeditorphototovideomaker.R.drawable.btn_gradiant_use_normal));
                viewholder.playPauseIcon.setImageResource(R.drawable.ic_icon_pause_white);
                viewholder.circleImage.setSelected(true);
            }
        }

        // The listener captures the bound position. notifyDataSetChanged rebinds every row, so the
        // captured positions stay current after the list changes.
        viewholder.useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trimAndSelect(position);
            }
        });

        viewholder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the row that is already selected only toggles playback, then sets the
                // icon from isPlaying as it stands after the toggle.
                if (viewholder.circleImage.isSelected()) {
                    SongListAdapter.getLocalMusicFragment(SongListAdapter.this).togglePlayback();
                    if (SongListAdapter.getLocalMusicFragment(SongListAdapter.this).isPlaying()) {
                        viewholder.playPauseIcon.setImageResource(R.drawable.ic_icon_pause_white);
                    } else {
                        viewholder.playPauseIcon.setImageResource(R.drawable.ic_icon_play);
                    }
                } else {
                    viewholder.circleImage.setSelected(true);
                    // A new row, whether from another tab or another position, resets the old
                    // selection and starts playing this song. The full redraw is what clears the
                    // old row's highlight.
                    if (LocalMusicFragment.selectedTab != fragment.getTabIndex() || LocalMusicFragment.selectedPosition != position) {
                        SongListAdapter.getLocalMusicFragment(SongListAdapter.this).resetSelectedItem();
                        SongListAdapter.getLocalMusicFragment(SongListAdapter.this).playSongAt(shownSongs.get(position), position);
                        notifyDataSetChanged();
                    } else {
                        viewholder.circleImage.setSelected(true);
                        viewholder.playPauseIcon.setImageResource(R.drawable.ic_icon_play);
                    }
                }
            }
        });
    }

    /**
     * Builds the FFmpeg range from the preview state, trims into the temp file, and on success
     * stores the clip and closes the Activity with RESULT_OK.
     */
    public void trimAndSelect(int position) {
        Song songData = this.shownSongs.get(position);
        // The chosen range belongs to the song being previewed; any other row is used whole.
        boolean previewed = songData.getId() == LocalMusicFragment.playingSongId;
        long startTime = previewed ? LocalMusicFragment.startTime : 0;
        // Example: a previewed song with startTime 30000 and endTime 75000 gives -ss 00:00:30 and
        // -t 00:00:45. Any other song uses 0 and its full duration.
        long f_duration = previewed ? LocalMusicFragment.endTime - startTime : songData.getDuration();
        String out_path = prepareOutputFile("temp");
        if (out_path == null) {
            showErrorById(new Exception(), R.string.no_unique_filename);
            return;
        }
        songData.getAlbum();
        songData.getPath();
        Log.e("SOUNDTEMPPATH", " >  " + out_path + " Strt : " + startTime + "  Length : " + f_duration);
        // FFmpegKit.execute runs synchronously on the calling thread, here the click handler.
        // "-acodec copy" copies the audio stream without re-encoding it, and "-y" overwrites the
        // output file.
        FFmpegSession session = FFmpegKit.execute(new String[]{"-i", this.shownSongs.get(position).getPath(), "-ss", formatDuration(startTime), "-t", formatDuration(f_duration), "-acodec", "copy", "-y", out_path});
        if (ReturnCode.isSuccess(session.getReturnCode())) {

            // SUCCESS
            session.getReturnCode();
            try {
                // Stops the preview before leaving so it does not keep playing after the Activity
                // finishes.
                if (localMusicFragment.player != null) {
                    localMusicFragment.player.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The end time is the trimmed length, because the new file starts at zero.
            MediaClip clip = new MediaClip();
            clip.setPath(out_path);
            clip.setEndTime(f_duration);
            MyApplication.getInstance().setSelectedMusic(clip);
            MyApplication.getInstance().isDefaultMusic = false;
            SelectMusicActivityA.isMusicSelected = true;
            ((Activity) this.context).setResult(Activity.RESULT_OK);
            ((Activity) this.context).finish();
        } else {
            // FAIL
            ReturnCode.isCancel(session.getReturnCode());
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressLint("DefaultLocale")
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // Runs off the UI thread: the list is built here and shown in publishResults.
                List<Song> matches;
                // An empty query returns allSongs itself, so shownSongs then points at the folder
                // list rather than at a copy.
                if (charString.isEmpty()) {
                    matches = allSongs;
                } else {
                    List<Song> filteredList = new ArrayList<>();
                    for (Song row : allSongs) {
                        // Case-insensitive substring match on the title, lower-cased with the
                        // default locale.
                        if (row.getTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    matches = filteredList;
                }
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = matches;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // publishResults runs on the UI thread, so swapping the list and redrawing here is
                // done on the thread that owns the RecyclerView.
                shownSongs = (ArrayList<Song>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds the views of row_local_music_item, looked up once per created holder so binding does
     * not repeat findViewById.
     */
    public static class SongViewHolder extends RecyclerView.ViewHolder {
        public TextView durationView, titleView, useButton;
        public ImageView playPauseIcon;
        public CircleImageview circleImage;
        public LinearLayout playLayout;

        public SongViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.txt_music_name);
            useButton = (TextView) view.findViewById(R.id.txt_use_music);
            durationView = (TextView) view.findViewById(R.id.txt_music_end_time);
            circleImage = (CircleImageview) view.findViewById(R.id.img_content);
            playLayout = (LinearLayout) view.findViewById(R.id.img_layout);
            playPauseIcon = (ImageView) view.findViewById(R.id.img_play_pause);
        }
    }
}
