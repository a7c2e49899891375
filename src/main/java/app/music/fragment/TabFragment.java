/*
 * Shows the songs of one category in a RecyclerView and tracks each song's download state.
 * newInstance stores the tab name and page position as arguments, onCreateView reads them and
 * binds the views, and onLazyLoad fills the list from the category JSON read through
 * JsonFileStore, marking songs whose local file is complete. startDownload runs a PRDownloader
 * request into the same song directory, and its listeners update the matching song's downloading,
 * progress and downloaded flags, refreshing the adapter each time.
 */
package app.music.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.adapter.SongListAdapter2;
import app.music.model.SongItem;

import com.zenvaza.photovideomaker.MyApplication;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import java.io.File;
import java.util.ArrayList;

import app.music.sound.JsonFileStore;
import app.music.sound.SongPlayer;

public class TabFragment extends LazyLoadFragment {
    /**
     * Static, so one value is shared by every page; CategoryPageListener writes the selected pager
     * position here, and it stays -1 until a page is selected.
     */
    public static int currentPage = -1;
    public RelativeLayout loadingLayout;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public SongListAdapter2 adapter;
    public Context context;
    public String tabName;
    /**
     * An empty list means the page has not loaded yet; showSongs replaces this list with the one
     * the adapter holds.
     */
    public ArrayList<SongItem> songs = new ArrayList<>();
    public int pageIndex = -1;
    public SongPlayer songPlayer;

    public TabFragment() {
        new ArrayList<>();
    }

    /**
     * With no cached JSON for this tab the loading view stays up and the list stays empty; a
     * NullPointerException, such as from views not yet bound, is logged instead of crashing.
     */
    public void loadCachedSongs() {
        try {
            String fromAsset = JsonFileStore.readCategoryJson(this.tabName);
            if (fromAsset != null) {
                if (songs == null) {
                    songs = new ArrayList<>();
                }
                songs.clear();
                // parseSongs runs twice on the same text, once to test for null and once to
                // produce the items added.
                if (songPlayer.parseSongs(fromAsset, context) != null) {
                    songs.addAll(songPlayer.parseSongs(fromAsset, context));
                    loadingLayout.setVisibility(View.GONE);
                    showSongs();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // Marks the songs whose local file is already complete.
    public void checkDownloadedSongs() {
        // The path uses the same directory and file-name rule as startDownload, so a finished
        // download is found here on the next load.
        for (int i = 0; i < songs.size(); i++) {

            String path = new SongPlayer().getTheamSongDir() + File.separator + MyApplication.getFileName(songs.get(i).url);
            songs.get(i).localPath = path;
            File fi = new File(path);
            // Only a length equal to the expected size counts: with size 4,000,000, a
            // 3,500,000-byte partial file leaves downloaded false.
            if (fi.exists() && fi.length() == songs.get(i).size) {
                songs.get(i).downloaded = true;
            } else {
                songs.get(i).downloaded = false;
            }

            if (songs.get(i).downloaded) {
                songs.get(i).localPath = path;
            }
        }
    }

    @Override
    public void onLazyLoad() {
        loadSongs();
    }

    /**
     * An empty list triggers a load from cache; an already filled list, as when the page view is
     * recreated, is only bound to a new adapter.
     */
    public void loadSongs() {
        if (songs != null && songs.size() == 0) {
            loadCachedSongs();
        } else {
            showSongs();
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public void showSongs() {
        checkDownloadedSongs();
        ArrayList<SongItem> newList = new ArrayList<>();
        for (int i = 0; i < songs.size(); i++) {
            SongItem data = songs.get(i);
            newList.add(data);
        }
        // After the swap, songs and the adapter hold the same list, so the flag changes made by
        // the download methods show up on notifyDataSetChanged.
        songs.clear();
        songs = newList;
        // The parent is cast to CategoriesFragment, so this page must be hosted as a child of it.
        adapter = new SongListAdapter2(newList, context, this, (CategoriesFragment) getParentFragment());
        adapter.setSourceIndex(tabName, pageIndex);
        recyclerView.setAdapter(adapter);
        // Must be a LinearLayoutManager: CategoriesFragment.resetPlayingItem casts to it to map an
        // adapter position to a child view.
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blank, container, false);
        songPlayer = new SongPlayer();
        // Written by newInstance; without arguments tabName stays null and pageIndex -1.
        if (getArguments() != null) {
            this.tabName = getArguments().getString("tab_name");
            pageIndex = getArguments().getInt("page_idx");
        }
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_loading_pager);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.aRecyclerView);
        this.recyclerView.setHasFixedSize(true);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static TabFragment newInstance(String title, int position) {
        TabFragment fragment = new TabFragment();
        Bundle args = new Bundle();
        args.putString("tab_name", title);
        args.putInt("page_idx", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Matches non-local songs whose url equals the given key; every match is updated and the
     * adapter refreshed once per match.
     */
    public final void onDownloadComplete(String url) {
        for (int i = 0; i < songs.size(); i++) {
            if (!songs.get(i).isLocal() && songs.get(i).url.equals(url)) {
                songs.get(i).downloaded = true;
                songs.get(i).downloading = false;

                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Used on download error: both flags are cleared so the row returns to its not-downloaded
     * state.
     */
    public final void resetState(String url) {
        for (int i = 0; i < songs.size(); i++) {
            if (!songs.get(i).isLocal() && songs.get(i).url.equals(url)) {
                songs.get(i).downloaded = false;
                songs.get(i).downloading = false;

                adapter.notifyDataSetChanged();
            }
        }

    }

    public final void markDownloading(String url) {
        for (int i = 0; i < songs.size(); i++) {
            if (!songs.get(i).isLocal() && songs.get(i).url.equals(url)) {
                songs.get(i).downloaded = false;
                songs.get(i).downloading = true;

                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Keeps downloading true while storing the percentage computed in startDownload.
     */
    public final void updateProgress(String url, long progress) {
        for (int i = 0; i < songs.size(); i++) {
            if (!songs.get(i).isLocal() && songs.get(i).url.equals(url)) {
                songs.get(i).downloaded = false;
                songs.get(i).downloading = true;
                songs.get(i).progress = progress;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Every listener passes songId as the key that the state methods compare with each song's url,
     * so a row changes only when songId equals that song's url.
     */
    public void startDownload(String url, String songId) {
        com.downloader.request.DownloadRequest task = com.downloader.PRDownloader.download(
                url,
                new SongPlayer().getTheamSongDir(),
                MyApplication.getFileName(url))
                .build();

        task.setOnStartOrResumeListener(new com.downloader.OnStartOrResumeListener() {
            @Override
            public void onStartOrResume() {
                markDownloading(songId);
            }
        });
        task.setOnPauseListener(new com.downloader.OnPauseListener() {
            @Override
            public void onPause() {
            }
        });
        task.setOnCancelListener(new com.downloader.OnCancelListener() {
            @Override
            public void onCancel() {
            }
        });
        task.setOnProgressListener(new com.downloader.OnProgressListener() {
            @Override
            public void onProgress(com.downloader.Progress progress) {
                // Whole percentages: 2,500,000 of 10,000,000 bytes gives 25; multiplying by 100L
                // before dividing keeps the fraction from truncating to 0.
                long p = progress.currentBytes * 100L / progress.totalBytes;
                updateProgress(songId, p);
            }

        });
        task.start(new com.downloader.OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                // Qualified with TabFragment.this because the listener declares its own
                // onDownloadComplete of the same name.
                TabFragment.this.onDownloadComplete(songId);
            }

            @Override
            public void onError(com.downloader.Error error) {
                resetState(songId);
            }
        });
    }

}
