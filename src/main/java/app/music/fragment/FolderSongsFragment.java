/*
 * Shows the songs of one folder as a list page inside the parent LocalMusicFragment's tab pager.
 * newInstance stores the folder id and tab index as arguments, onCreate reads them back into
 * fields, and onCreateView inflates the layout and posts setupRecycler. setupRecycler builds the
 * SongListAdapter from this page, its parent and the activity, then hides the page's loading view.
 * The parent reads the public adapter and recyclerView fields directly after finding this page by
 * its pager tag.
 */
package app.music.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.adapter.SongListAdapter;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

public class FolderSongsFragment extends Fragment {
    public SongListAdapter adapter;
    /**
     * Holds -1 until onCreate copies the "dirid" argument.
     */
    public int folderId = -1;
    public RecyclerView recyclerView;
    public RelativeLayout loadingLayout;
    public int tabIndex = -1;


    /**
     * Arguments use the keys "dirid" and "TabIndex". They are read back in onCreate, where -1 means the
     * key is absent.
     */
    public static FolderSongsFragment newInstance(int folderId, int tabIndex) {
        FolderSongsFragment fragment = new FolderSongsFragment();
        Bundle args = new Bundle();
        args.putInt("dirid", folderId);
        args.putInt("TabIndex", tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public int getFolderId() {
        return this.folderId;
    }

    public int getTabIndex() {
        return this.tabIndex;
    }

    public void setupRecycler() {
        // The parent fragment is cast to LocalMusicFragment, so this page only works when it is
        // hosted as a child of that fragment; any failure here is caught by the posted runnable.
        this.adapter = new SongListAdapter(this, (LocalMusicFragment) getParentFragment(), getActivity());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setAdapter(this.adapter);
        // Runs last, so the loading view is hidden only after the adapter is attached.
        this.loadingLayout.setVisibility(View.GONE);
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_song_folder_d, container, false);
        this.loadingLayout = (RelativeLayout) view.findViewById(R.id.rlt_loading_view);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.aRecyclerView);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setVisibility(View.VISIBLE);
        // Requires a non-null container whose context is an Activity.
        Activity activity = (Activity) container.getContext();
        // This is posted, so the adapter is set after onCreateView returns. Until then adapter is
        // null, and the getFolderAdapter callers must cope with that.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    FolderSongsFragment.this.setupRecycler();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Error", "Ex : " + e.getMessage());
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments both fields keep their -1 defaults.
            this.folderId = bundle.getInt("dirid", -1);
            this.tabIndex = bundle.getInt("TabIndex", -1);
        }
    }

}
