/*
 * Lists the device's music files, grouped by parent folder into pager tabs, and plays a chosen
 * song in a loop between a start and an end marker. onCreateView finds the views and starts
 * LoadSongsTask; its background step runs loadSongs, which fills folderMap and songsByFolder, and
 * its main-thread step builds the controls and the tabs, one FolderSongsFragment per folder id in
 * tabIds. playSongAt records the selection, shows the cutter panel and calls startPlayback, whose
 * thread keeps seeking back to startTime once the position reaches endTime. The player is created
 * in onStart, so the pause paths in onPause and onStop rely on onStart having run. The selection,
 * playing id and markers are static, so they are shared by every instance.
 */
package app.music.fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import app.music.adapter.SongListAdapter;
import app.music.model.Song;
import com.media.app.music.player.MusicPlayer;

import com.google.android.material.tabs.TabLayout;
import com.zenvaza.photovideomaker.music.PlayMusicControllerView;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class LocalMusicFragment extends Fragment implements PlayMusicControllerView.OnMusicPlayControllerListener {

    /**
     * Built when the fragment is constructed, so posted runnables run on that thread's looper.
     */
    public Handler handler = new Handler();

    // Folder mapping and storage
    public Map<Integer, Folder> folderMap;
    /**
     * Keyed by the same computeFolderId values as folderMap; each list keeps the cursor's title
     * order.
     */
    public Map<Integer, List<Song>> songsByFolder;
    /**
     * Key order of songsByFolder, used by playSongAt to turn a folder id into a tab index.
     */
    public List<Integer> folderIds;
    /**
     * Pager position to folder id, taken from folderMap's keys; getItem, getPageTitle and
     * getTabView all index it.
     */
    public Integer[] tabIds = null;

    // Player state variables
    public MusicPlayer player;
    public static boolean musicActive;
    public long playPosition;          // Playback progress
    public static long startTime;           // Selected start position
    public static long endTime;   // Selected end position
    public boolean needsPlayerInit = true;    // Flag to initialize player
    /**
     * Set to false in onDestroyView to end the progress loop started by startPlayback.
     */
    public volatile boolean keepRunning = true;        // Controls background thread
    /**
     * The progress loop, started by the first startPlayback; it serves every later song.
     */
    public Thread progressThread;

    /**
     * Every song that passed the filters in loadSongs, or null when the query returned no rows.
     */
    public List<Song> songs;
    /**
     * Media id of the song last passed to playSongAt, -1 when none.
     */
    public static int playingSongId = -1;
    /**
     * Set in onAttach; the progress thread casts it to Activity.
     */
    public Context context;
    /**
     * Pager position of the tab with the selected song, -1 when none.
     */
    public static int selectedTab = -1;
    public static int selectedPosition = -1; // Currently selected item index

    // UI elements
    public View rootView;

    /**
     * cutterLayout is the playback panel that playSongAt slides in and resetSelectedItem hides.
     */
    public RelativeLayout loadingLayout, cutterLayout;
    public TextView noMusicText, playTimeText, endTimeText;
    public ImageView playImage;
    public PlayMusicControllerView controllerView;
    /**
     * Set up in findViews; formats millisecond positions as elapsed minutes and seconds.
     */
    public SimpleDateFormat timeFormat;

    public static LocalMusicFragment newInstance() {
        return new LocalMusicFragment();
    }


    /**
     * Generates an integer ID for a folder based on its path and name using MD5 hashing.
     *
     * @param folderPath The full path of the folder.
     * @param folderName The name of the folder.
     * @return The hash code of the hex-encoded MD5 digest.
     */
    public static int computeFolderId(String folderPath, String folderName) {
        // For getFolderIdOf the inputs are a parent directory's absolute path and its name, so
        // "/sdcard/Music" and "Music" hash the string "/sdcard/Music/Music".
        String concatenated = folderPath + File.separator + folderName;
        byte[] hashBytes;
        try {
            hashBytes = MessageDigest.getInstance("MD5")
                    .digest(concatenated.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        }
        // A 16-byte MD5 digest becomes 32 lowercase hex characters.
        StringBuilder hexString = new StringBuilder(hashBytes.length * 2);
        for (byte b : hashBytes) {
            int unsignedByte = b & 0xFF;
            // Pads single-digit bytes so the width stays fixed, e.g. 0x0A gives "0a", not "a".
            if (unsignedByte < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(unsignedByte));
        }
        // The 32-character string is reduced to its String hashCode, so two folders can share one
        // id; loadSongs and getFolderIdOf must keep passing the same inputs for their ids to
        // match.
        return hexString.toString().hashCode();
    }


    public void resetSelectedItem() {
        // Only a selection made through playSongAt is undone; with no tab selected there is
        // nothing to clear.
        if (selectedTab != -1) {
            // Retrieve the fragment for the selected tab
            FolderSongsFragment fragment = (FolderSongsFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + selectedTab);

            // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>"
            // naming, so only pages the pager has created are found.
            if (fragment != null) {
                // Check if the RecyclerView's LayoutManager is initialized
                if (fragment.recyclerView.getLayoutManager() != null) {
                    // Adapter positions are turned into child indexes by subtracting the first
                    // visible position: selected 7 with 5 first visible gives child 2.
                    if (selectedPosition != -1) {
                        // Get the visible child (view holder) based on the selected position
                        View holderView = fragment.recyclerView.getChildAt(selectedPosition -
                                ((LinearLayoutManager) fragment.recyclerView.getLayoutManager())
                                        .findFirstVisibleItemPosition());

                        // A row scrolled out of view gives no child, and the method then returns
                        // without clearing the selection indices either.
                        if (holderView == null) {
                            return; // Exit if the view holder is not yet created
                        }
                        // The panel is hidden and the row's highlight, icon, button and indicator
                        // are put back before the indices are cleared.
                        try {
                            // Hide controls and reset UI elements related to the selected item
                            cutterLayout.setVisibility(View.GONE);

                            // Reset the selection state of the content view
                            holderView.findViewById(R.id.img_content).setSelected(false);

                            // Reset the play/pause button image to the default state
                            ((ImageView) holderView.findViewById(R.id.img_play_pause)).setImageResource(R.drawable.ic_icon_play);

                            // Reset the button background
                            holderView.findViewById(R.id.txt_use_music).setBackground(
                                    ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_selected)
                            );

                            // Hide the indicator
                            holderView.findViewById(R.id.indicator).setVisibility(View.GONE);

                            // Reset selection indices
                            selectedTab = -1;   // Reset selected tab index
                            selectedPosition = -1; // Reset selected position index
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    public final void initListeners() {
    }


    public final void findViews() {
        // With the zone at GMT, 95000 ms formats as "01:35"; hours are dropped, so 3,700,000 ms
        // shows "01:40".
        timeFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        // Find views by their IDs
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_load_sound_activity);
        noMusicText = (TextView) rootView.findViewById(R.id.tv_no_music_found);
        cutterLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cuttor_main);
    }

    public List<Song> loadSongs() {
        // Both maps are replaced on each load, and before the query, so a load that returns early
        // still leaves empty maps for LoadSongsTask.
        folderMap = new ConcurrentHashMap<>();
        songsByFolder = new ConcurrentHashMap<>();

        List<Song> songList = new ArrayList<Song>();
        // Only these columns are read; DATA supplies the file path that decides the folder
        // grouping.
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.IS_MUSIC,
                MediaStore.Audio.Media.ALBUM_ID
        };

        // Declared outside the try so the finally block can close it.
        Cursor cursor = null;
        try {
            Uri audioCollectionUri;
            // From Android Q the external volume is named through getContentUri; earlier versions
            // use the fixed external URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                audioCollectionUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            } else {
                audioCollectionUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }

            // The query only returns rows whose MIME type is "audio/mpeg".
            String selection = MediaStore.Audio.Media.MIME_TYPE + " = ? ";
            String[] selectionArgs = {"audio/mpeg"};
            // Sorting by TITLE_KEY gives songList and each folder list their title order.
            String sortOrder = MediaStore.Audio.Media.TITLE_KEY;

            // Execute the query
            cursor = context.getContentResolver().query(
                    audioCollectionUri,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder
            );

            if (cursor != null) {
                // An empty result returns null instead of an empty list; the maps are already
                // empty, so LoadSongsTask ends with no tabs and setupTabs shows the no-music text.
                if (cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        // Retrieve audio column data
                        int mId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                        String titleCol = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                        String artistCol = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                        // The playable URI is the external audio collection plus the row id.
                        Uri musicFile = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mId);
                        // DURATION is read in milliseconds as an int and widened to long.
                        long totalTime = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                        int isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));

                        String albumArt;
                        // Builds an album-art content URI from the album id; it is stored as a
                        // string on the Song.
                        long album_id = cursor.getLong(cursor.getColumnIndex("album_id"));
                        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, album_id);
                        albumArt = albumArtUri.toString();

                        String songPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                        // Rows not flagged as music are skipped entirely and join no folder.
                        if (isMusic != 0) {
                            // Clean the title and artist names
                            if (titleCol.equals(MediaStore.UNKNOWN_STRING) || titleCol.equals(""))
                                titleCol = "unknown";
                            // MediaStore's unknown placeholder and the empty string both become
                            // "unknown".
                            if ("<unknown>".equals(artistCol) || "".equals(artistCol))
                                artistCol = "unknown";

                            // Check if the file is a supported audio format
                            if (songPath.toLowerCase().endsWith(".mp3") ||
                                    songPath.toLowerCase().endsWith(".ogg") ||
                                    songPath.toLowerCase().endsWith(".wav") ||
                                    songPath.toLowerCase().endsWith(".aif")) {

                                // Create a Song object
                                Song song = createSong(mId, titleCol, artistCol, musicFile, totalTime, albumArt, songPath);
                                // A song is added to the flat list only after the extension check,
                                // so songList and the folder lists hold the same songs.
                                songList.add(song); // Add to the song list

                                // Get the parent folder of the song's file
                                File audioFileParent = new File(songPath).getParentFile();
                                // Uses the same parent-directory inputs as getFolderIdOf, so a
                                // song's path later maps back to this key.
                                int folderId = computeFolderId(audioFileParent.getAbsolutePath(), audioFileParent.getName()); // Generate folder ID

                                // Store the folder in the folderMap if not already present
                                if (folderMap != null && folderMap.size() == 0) {
                                    folderMap.put(folderId, new Folder(audioFileParent.getName(), audioFileParent.getAbsolutePath()));
                                } else if (folderMap.get(folderId) == null) {
                                    folderMap.put(folderId, new Folder(audioFileParent.getName(), audioFileParent.getAbsolutePath()));
                                }

                                // Add the song to the corresponding folder's song list
                                if (songsByFolder.size() == 0) {
                                    songsByFolder.put(folderId, new ArrayList<Song>());
                                    songsByFolder.get(folderId).add(song);
                                } else if (songsByFolder.get(folderId) == null) {
                                    songsByFolder.put(folderId, new ArrayList<Song>());
                                    songsByFolder.get(folderId).add(song);
                                } else {
                                    songsByFolder.get(folderId).add(song);
                                }
                            }
                        }
                    }
                    Log.e("getAllAudio", "close");
                    cursor.close();
                } else {
                    cursor.close();
                    // The finally block still runs after this return.
                    return null; // No songs found
                }
            }
        } catch (Exception e) {
            // An exception ends the loop; the songs gathered before it are still returned.
            e.printStackTrace();
        } finally {
            // Also closes the cursor when a row throws inside the loop.
            if (cursor != null) {
                cursor.close();
            }
        }

        return songList; // Return the list of loaded songs
    }

    public final void showLoading() {
        // The spinner stays up until setupTabs hides it after loading.
        loadingLayout.setVisibility(View.VISIBLE);
        new LoadSongsTask().execute();
    }

    /**
     * Initializes controls from the layout XML.
     */
    public final void initControls() {
        playImage = (ImageView) rootView.findViewById(R.id.img_play_music);
        FrameLayout playLayout = (FrameLayout) rootView.findViewById(R.id.btn_play_music);

        controllerView = (PlayMusicControllerView) rootView.findViewById(R.id.music_controller_view);
        controllerView.setOnMusicPlayControllerListener(this);
        playTimeText = (TextView) rootView.findViewById(R.id.txt_play_time);
        endTimeText = (TextView) rootView.findViewById(R.id.txt_end_time);

        TextView music = (TextView) rootView.findViewById(R.id.music);

        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until startPlayback has given the player a source.
                if (player.getSource() != null) {
                    if (player.isPlaying()) {
                        pauseMusic();
                    } else {
                        playMusic();
                    }
                }
            }
        });
    }

    /**
     * Checks if music is currently playing.
     */
    public boolean isPlaying() {
        // The result is the player's own isPlaying value.
        if (player.isPlaying()) {
            return true;
        } else {
            player.isPlaying();
        }
        return false;
    }

    /**
     * Pauses music playback and updates play/pause button icon.
     */
    public final void pauseMusic() {
        player.pause();
        // Saved so the next playMusic resumes from here.
        playPosition = player.getCurrentPosition();
        playImage.setImageResource(R.drawable.ic_icon_play);
    }

    /**
     * Toggles music playback.
     */
    public void togglePlayback() {
        if (player.isPlaying()) {
            pauseMusic();
        } else {
            playMusic();
        }
    }

    /**
     * Resumes or starts playback from the last saved position.
     */
    public final void playMusic() {
        player.start();
        // The seek follows start, so playback jumps to playPosition: 0 for a new song, or the
        // start marker after onStartTimeChanged or onPlay.
        player.seekTo(playPosition);
        playImage.setImageResource(R.drawable.ic_icon_pause_white);
    }

    public void setupTabs() {
        // Tabs exist only when loading found at least one folder; otherwise the no-music text and
        // a toast are shown.
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        //tab for song lists
        if (folderMap != null && folderMap.size() > 0) {
            // The pager adapter reads tabIds and folderMap, so this must run after LoadSongsTask
            // has filled them.
            noMusicText.setVisibility(View.GONE);
            TabPagerAdapter tabAdapter = new TabPagerAdapter(getChildFragmentManager(), context);
            // Keeps one page on each side alive, so getFolderAdapter can find neighbouring tabs by
            // tag.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setAdapter(tabAdapter);

            TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
            tabLayout.setupWithViewPager(viewPager);
            // Each tab gets a custom view showing its folder's name.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setCustomView(tabAdapter.getTabView(i));
            }
            // The first folder's tab is selected after setup.
            tabLayout.getTabAt(0).select();
        } else {
            noMusicText.setVisibility(View.VISIBLE);
            Toast.makeText(context, getString(R.string.no_music_found_in_device), Toast.LENGTH_SHORT).show();
        }
        // Hidden on both paths, ending the spinner started by showLoading.
        loadingLayout.setVisibility(View.GONE);
    }

    // Fragment lifecycle method for view creation.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The static selection outlives the previous view, so it is cleared before a new list is
        // shown.
        selectedTab = -1;
        selectedPosition = -1;
        playingSongId = -1;
        this.rootView = inflater.inflate(R.layout.fragment_local_music_main, container, false);

        // findViews must come first, since showLoading uses the loadingLayout it finds.
        findViews();
        showLoading();
        initListeners();

        return this.rootView;
    }

    // Creates a Song object with the given details
    public final Song createSong(int id, String title, String artist, Uri uri, long duration, String albumArt, String filePath) {
        Song song = new Song();
        song.setId(id);
        song.setPath(filePath);
        song.setTitle(title);
        song.setArtist(artist);
        song.setUri(uri);
        song.setDuration(duration);
        song.setAlbumArt(albumArt);
        song.setSelected(false);
        return song;
    }

    @Override
    public void onEndTimeChanged(long endtime) {
        // The progress loop compares the player position with this marker.
        endTime = endtime;
        endTimeText.setText(timeFormat.format(endtime));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the query, toasts, inflating and the Activity cast in the progress thread.
        this.context = context;
    }

    public final void startPlayback(final Song song) {
        try {
            // Player setup is posted to the handler; the loop check below runs without waiting for
            // it.
            handler.post(new Runnable() {
                public void run() {
                    // Each call replaces the player's source, so the shared loop follows the new
                    // song.
                    player.setSource(song.getUri());
                    player.prepare();
                    playMusic();
                    // The song's duration is passed for both arguments.
                    controllerView.setDuration(song.getDuration(), song.getDuration());
                    controllerView.updateView();
                }
            });
            // Only the first call starts the loop thread. It runs until keepRunning is false and
            // follows whichever song the player holds.
            if (progressThread != null) {
                return;
            }
            // The loop reads the player and markers each second instead of receiving callbacks.
            progressThread = new Thread(new Runnable() {
                public void run() {
                    // Stops within about one sleep after onDestroyView clears keepRunning.
                    while (keepRunning) {
                        controllerView.setPlayProgress(player.getCurrentPosition());
                        // Seeking back to startTime on reaching endTime makes playback repeat the
                        // selected range.
                        if (player.getCurrentPosition() >= endTime) {
                            Log.i("TAG", "start : " + startTime);
                            player.seekTo(startTime);
                        }
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                // The text view is updated through runOnUiThread because this loop
                                // runs off the main thread.
                                playTimeText.setText(timeFormat.format(player.getCurrentPosition()) + " - ");
                            }
                        });
                        try {
                            // One-second ticks set how often progress updates and how far playback
                            // can pass endTime before the jump back.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            progressThread.start();
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError raised while posting or starting the thread is only logged.
            e.printStackTrace();
        }
    }

    public void playSongAt(Song song, int position) {
        try {
            // Maps the song's path to the folder key it got in loadSongs.
            int folderId = getFolderIdOf(song.getPath());
            // The index comes from folderIds and is then used as a pager position, whose pages are
            // built from tabIds.
            selectedTab = folderIds.indexOf(folderId);
            selectedPosition = position;

            // The slide-up animation runs only when the panel first appears.
            if (cutterLayout.getVisibility() == View.GONE) {
                cutterLayout.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_up);
                animation.setInterpolator(new LinearInterpolator());
                cutterLayout.setAnimation(animation);
            }
            // Set before notifyDataSetChanged, so any row reading it while rebinding sees the new
            // song.
            playingSongId = song.getId();
            // getFolderAdapter returns null when that page or its adapter does not exist yet; the
            // resulting NullPointerException is swallowed below and playback never starts.
            getFolderAdapter(selectedTab).notifyDataSetChanged();
            // A newly chosen song starts from its beginning.
            playPosition = 0L;
            startPlayback(song);
        } catch (NullPointerException e) {
        }
    }

    public final int getFolderIdOf(String path) {
        // A path with no parent makes getParentFile return null; in playSongAt that exception is
        // swallowed.
        File parentFile = new File(path).getParentFile();
        return computeFolderId(parentFile.getAbsolutePath(), parentFile.getName());
    }

    @Override
    public void onStartTimeChanged(long starttime) {
        startTime = starttime;
        // The next playMusic then begins at the new start marker.
        playPosition = starttime;
        playTimeText.setText(timeFormat.format(starttime) + " - ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final SongListAdapter getFolderAdapter(int position) {
        // Uses the same pager tag format as resetSelectedItem, so only pages already created by
        // the pager are found.
        FolderSongsFragment fragment = (FolderSongsFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        if (fragment != null) {
            return fragment.adapter;
        }
        return null;
    }

    @Override
    public void onPlay() {
        // Every play from the controller restarts at the start marker rather than at the paused
        // position.
        playPosition = startTime;
        playMusic();
    }

    @Override
    public void onPause() {
        super.onPause();
        // As in onStop: only a playing song is paused; before the songs are listed the controls
        // pauseMusic updates do not exist yet.
        if (player.isPlaying()) {
            pauseMusic();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the progress loop after its current sleep; without it the thread keeps touching the
        // released player.
        keepRunning = false;
        musicActive = false;
        try {
            // Guards against a view destroyed before onStart created the player.
            if (player != null) {
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page stops being visible, a playing song is paused and its row selection
        // cleared.
        if (!isVisibleToUser) {
            try {
                if (player != null && player.isPlaying()) {
                    pauseMusic();
                    resetSelectedItem();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Creates the player on the first call
    @Override
    public void onStart() {
        super.onStart();
        // needsPlayerInit is never set back to true, so each fragment instance builds at most one
        // player.
        if (needsPlayerInit) {
            player = new MusicPlayer(context);
            needsPlayerInit = false;
        }
    }

    // Pauses playback if it is running
    @Override
    public void onStop() {
        super.onStop();
        // Assumes the player exists. It is created in onStart.
        if (player.isPlaying()) {
            pauseMusic();
        }
    }


    // Adapter for ViewPager that displays folders and their songs
    public class TabPagerAdapter extends FragmentPagerAdapter {


        /**
         * Pages are created through the child fragment manager passed in by setupTabs.
         */
        public TabPagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its folder id from tabIds and its own pager position as tab index.
            return FolderSongsFragment.newInstance(tabIds[position], position);
        }

        @Override
        public int getCount() {
            // Equals tabIds.length, since tabIds is built from folderMap's keys right after
            // loading.
            return folderMap.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The folder's name is the tab title.
            return folderMap.get(tabIds[position]).getName();
        }

        public View getTabView(int position) {
            // Inflated without a parent; TabLayout attaches it through setCustomView in setupTabs.
            View view = LayoutInflater.from(context).inflate(R.layout.tab_category_items_new_gallry, null);
            TextView themeTitle = (TextView) view.findViewById(R.id.txt_theme_name);
            themeTitle.setText(folderMap.get(tabIds[position]).getName());
            return view;
        }
    }

    /**
     * Runs loadSongs off the main thread, then builds the controls and tabs on the main thread.
     */
    public class LoadSongsTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object... objects) {
            // A null result is kept as null in songs; the maps are still the empty ones loadSongs
            // created.
            LocalMusicFragment.this.songs = LocalMusicFragment.this.loadSongs();
            // Copies songsByFolder's keys in the map's iteration order for playSongAt's index
            // lookup.
            LocalMusicFragment.this.folderIds = new ArrayList(LocalMusicFragment.this.songsByFolder.keySet());

            // Builds the pager's position-to-folder-id array from folderMap's keys.
            if (LocalMusicFragment.this.folderMap != null)
                LocalMusicFragment.this.tabIds = LocalMusicFragment.this.folderMap.keySet().toArray(new Integer[LocalMusicFragment.this.folderMap.size()]);

            return null;
        }

        @Override
        public void onPostExecute(Object object) {
            super.onPostExecute(object);
            // UI work is skipped when the fragment has been detached while the query ran.
            if (LocalMusicFragment.this.context != null && LocalMusicFragment.this.isAdded()) {
                LocalMusicFragment.this.initControls();
                LocalMusicFragment.this.setupTabs();
            }
        }
    }

    /**
     * Keeps only the folder name, which becomes the tab title.
     */
    public static class Folder {
        public String name;

        public Folder(String name, String path) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }
}
