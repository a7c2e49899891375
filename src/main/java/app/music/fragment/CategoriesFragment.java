/*
 * Hosts a tabbed pager of music categories: on view creation it clears the shared SongPlayer
 * indexes, binds the loading, retry and tab views, then calls reloadCategories(true).
 * reloadCategories prefers the tab JSON read through JsonFileStore and builds one TabFragment page
 * per category. Only when that cache is absent does it fetch from the API, hand the response to
 * SoundJsonParser.parseSounds, and reload once more without fetching, so a failed fetch ends on
 * the retry view rather than looping. When the fragment becomes invisible it releases the static
 * SongPlayer.mediaPlayer and restores the playing row's idle look.
 */
package app.music.fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.music.model.Category;
import app.music.online.sound.api.ApiClient;
import app.music.online.sound.api.ApiClient.ApiService;

import com.google.android.material.tabs.TabLayout;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import java.util.ArrayList;

import app.music.sound.JsonFileStore;
import app.music.sound.SongPlayer;
import app.music.sound.SoundJsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesFragment extends Fragment {
    /**
     * Null until reloadCategories finds cached items; the adapter's getCount and getPageTitle read
     * it directly, so setupViewPager must only run after it is filled.
     */
    public ArrayList<Category> categories;
    /**
     * Set in onAttach and checked before the asynchronous API callbacks touch the UI.
     */
    public Context context;
    public Button retryButton;
    public LinearLayout retryLayout;
    public View rootView;
    public RelativeLayout loadingLayout;
    public SoundJsonParser musicParser;
    public TabLayout tabLayout;
    public ViewPager viewPager;


    /**
     * Supplies one TabFragment per category, created with the category name and position, which
     * the page uses to read that category's cached JSON and to tag its adapter.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {
        public CategoryPagerAdapter(FragmentManager fm, Context c) {
            super(fm);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            if (categories == null || categories.size() <= 0) {
                return null;
            }
            return TabFragment.newInstance(
                    categories.get(position).getName(),
                    position
            );
        }

        /**
         * Builds the custom tab view showing the category name; it is inflated with a null parent
         * because TabLayout attaches it through setCustomView.
         */
        public View createTabView(int position) {
            View v = LayoutInflater.from(context).inflate(R.layout.tab_category_items_new, null);
            ((TextView) v.findViewById(R.id.txt_theme_name)).setText(categories.get(position).getName());
            return v;
        }
    }


    /**
     * Keeps TabFragment.currentPage, a static shared by all pages, in step with the selected page.
     */
    public class CategoryPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            TabFragment.currentPage = pos;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static CategoriesFragment newInstance() {
        return new CategoriesFragment();
    }

    /**
     * MediaPlayer.stop throws IllegalStateException in some states, such as idle, so it is wrapped
     * so that release still runs.
     */
    public void releasePlayer(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
            }
            mediaPlayer.release();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            try {
                releasePlayer(SongPlayer.mediaPlayer);
                resetPlayingItem();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters: the adapter must be set before setupWithViewPager, which creates one tab per
     * adapter page title, and custom views can only be attached after those tabs exist.
     */
    public void setupViewPager() {
        this.viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getChildFragmentManager(), context);
        CategoryPageListener changeListener = new CategoryPageListener();
        this.viewPager.addOnPageChangeListener(changeListener);
        // The offscreen limit equals the category count, so with 6 categories every page stays
        // created, which lets resetPlayingItem find the playing page's fragment by its tag.
        this.viewPager.setOffscreenPageLimit(categories.size());
        this.viewPager.setAdapter(adapter);
        this.tabLayout.setupWithViewPager(this.viewPager);
        for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
            this.tabLayout.getTabAt(i).setCustomView(adapter.createTabView(i));
        }
        this.tabLayout.setVisibility(View.VISIBLE);
        this.loadingLayout.setVisibility(View.GONE);
        this.retryLayout.setVisibility(View.GONE);
    }


    /**
     * Requests categories with the fixed argument "2"; both callbacks end in
     * reloadCategories(false), so the cache is re-read but no second request is made.
     */
    public final void fetchCategoriesRemote() {
        ApiClient.getRetrofit(context).create(ApiService.class).getCategories("2").enqueue(new Callback<JsonObject>() {

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("RetrofitClient", " > > >>0 " + t.getMessage());
                // The callback can arrive after the fragment is detached; isAdded keeps it from
                // touching views of a fragment no longer attached.
                if (context != null && isAdded()) {
                    reloadCategories(false);
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JSONObject jsonObject = null;
                Log.e("RetrofitClient", " > > >>0 " + String.valueOf(response.body()));
                Log.e("RetrofitClient", " > > >>M " + response.message());
                if (context != null && isAdded()) {
                    if (response.isSuccessful()) {
                        try {
                            // Gson's JsonObject is serialized again and parsed into an org.json
                            // JSONObject because parseSounds takes that type.
                            jsonObject = new JSONObject(new Gson().toJson(response.body()));
                            musicParser.parseSounds(jsonObject, context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // An error status or a body that fails to parse still falls through to
                    // reloadCategories, which shows the retry view when no cached tab JSON exists.
                    reloadCategories(false);
                }
            }
        });
    }

    /**
     * Locates the playing row from two static SongPlayer indexes: playingIndex selects the page
     * and selectedIndex the adapter position within that page's list; -1 in either means nothing
     * to reset.
     */
    public void resetPlayingItem() {
        View item;
        if (SongPlayer.playingIndex != -1) {
            try {
                // Page fragments are tagged by the view pager with their position
                Fragment f = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + SongPlayer.playingIndex);
                if (f == null) return;
                TabFragment currentFragment = (TabFragment) f;
                if (SongPlayer.selectedIndex == -1) {
                    return;
                }
                if (currentFragment.recyclerView.getLayoutManager() == null) {
                    return;
                }
                // RecyclerView children are only the rows on screen, so the adapter position is
                // shifted by the first visible one: selectedIndex 7 with first visible 4 gives
                // child 3, and a row scrolled out of view yields null and returns.
                item = currentFragment.recyclerView.getChildAt(SongPlayer.selectedIndex - ((LinearLayoutManager) currentFragment.recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
                if (item == null) {
                    return;
                }
                try {
                    // Restores the idle look: image unselected, play icon shown, and the use-music
                    // button background reset.
                    item.findViewById(R.id.img_content).setSelected(false);
                    ((ImageView) item.findViewById(R.id.img_play_pause)).setImageResource(R.drawable.ic_icon_play);
                    item.findViewById(R.id.txt_use_music).setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_selected));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (IllegalStateException illegalStateException) {
                illegalStateException.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_online_music_main, container, false);
        // Both indexes go back to -1, the value resetPlayingItem treats as nothing playing, so
        // indexes from an earlier view can't point into the new pager.
        SongPlayer.selectedIndex = -1;
        SongPlayer.playingIndex = -1;
        bindViews();
        initCategories();
        setupRetryButton();
        return rootView;
    }

    public final void reloadCategories(boolean downloadIfNotExsists) {
        String fromAsset = JsonFileStore.readTabJson();
        ArrayList<Category> items = JsonFileStore.parseCategories(fromAsset);
        // Cached tab JSON wins over the network; a fetch is made only when the cache is missing
        // or unreadable and the caller allows it.
        if (items != null) {
            // A fresh list is made on each reload, so repeated reloads never append a second copy
            // of the categories.
            categories = new ArrayList<>();
            categories.clear();
            categories.addAll(items);
            setupViewPager();
        } else if (downloadIfNotExsists) {
            fetchCategoriesRemote();
        } else {
            // Neither a cache nor a permitted fetch: the spinner is hidden and the retry row
            // shown.
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void bindViews() {
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_load_sound_activity);
        retryLayout = (LinearLayout) rootView.findViewById(R.id.llt_retry);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
    }

    /**
     * The parser must exist before reloadCategories runs, since a fetch response is handed to
     * musicParser.
     */
    public final void initCategories() {
        musicParser = new SoundJsonParser();
        reloadCategories(true);
    }

    /**
     * Retry re-enters reloadCategories(true) only when SoundJsonParser.isOnline reports
     * connectivity; offline, the retry row just stays visible.
     */
    public final void setupRetryButton() {
        retryButton.setOnClickListener(view -> {
            if (SoundJsonParser.isOnline(context)) {
                loadingLayout.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
                reloadCategories(true);
            } else {
                loadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
            }
        });
    }
}
