package com.zenvaza.photovideomaker.music.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.music.adapter.SongListAdapter;
import app.music.fragment.CategoriesFragment;
import app.music.fragment.LocalMusicFragment;

import com.google.android.material.tabs.TabLayout;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

/**
 * Music picker started for a result: the device's songs (LocalMusicFragment) and the online
 * catalogue (CategoriesFragment) as two pages. A song's Use button sets the selected music and
 * returns RESULT_OK; the search box filters the shown folder's songs by title.
 */
public class SelectMusicActivityA extends AppCompatActivity {
    /** Set when a song was chosen as the music. */
    public static boolean isMusicSelected;

    public ViewPager pager;
    public MusicPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_music);
        pager = (ViewPager) findViewById(R.id.music_pager);
        adapter = new MusicPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.music_tabs)).setupWithViewPager(pager);
        ((SearchView) findViewById(R.id.search_view)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Not consumed: each keystroke has already filtered in onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterSongs(newText);
                return true;
            }
        });
    }

    /** Filters the song list of the local page's current folder tab. */
    public void filterSongs(String text) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds page 0, the local songs, if it has been created.
        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.music_pager + ":0");
        // Until that page and its view exist there is nothing to filter, and the query is dropped.
        if (!(page instanceof LocalMusicFragment) || ((LocalMusicFragment) page).rootView == null) {
            return;
        }
        LocalMusicFragment local = (LocalMusicFragment) page;
        ViewPager folders = (ViewPager) local.rootView.findViewById(R.id.viewpager);
        // Only the folder tab being shown is filtered; a null adapter is skipped.
        SongListAdapter songs = local.getFolderAdapter(folders.getCurrentItem());
        if (songs != null) {
            songs.getFilter().filter(text);
        }
    }

    public class MusicPagerAdapter extends FragmentPagerAdapter {
        public MusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 must stay the local page, because filterSongs looks it up by that
            // position.
            return position == 0 ? LocalMusicFragment.newInstance() : CategoriesFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.music_tab_local : R.string.music_tab_online);
        }
    }
}
