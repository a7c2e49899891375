/*
 * Lists the app's saved videos and hosts a side drawer menu. onCreate asks the media scanner to
 * rescan the output folder. It then builds the toolbar, drawer toggle and MenuSlider, queries
 * MediaStore for videos whose path contains Downloads/VideoEditor (newest first), and binds them
 * to a one-column list with an empty-state view. The drawer's menu views are added when the drawer
 * is slid more than 60% open and removed when it closes. Every pause marks the list stale, so the
 * next resume reloads it in an AsyncTask and rebuilds the grid. Both create buttons clear the
 * app-wide story, edit and music state before opening image selection.
 */
package com.zenvaza.photovideomaker.activity;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import app.adapter.VideoAlbumAdapter;
import app.locale.ActivityUtils;
import app.locale.AdBannerLoader;
import app.locale.FileUtils;
import app.media.model.MediaEntry;

import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.menu.entry.DrawerMenuEntry;
import com.menu.item.DrawerMenuItem;
import com.menu.slider.MenuSlider;
import com.maker.app.decoration.SpacingItemDecoration;

import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.service.CreateVideoService;
import com.zenvaza.photovideomaker.view.EmptyRecyclerView;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the videos created by the app and hosts the side menu.
 */

public class VideoAlbumActivity extends AppCompatActivity implements MenuSlider.Listener, ViewPagerEx.OnPageChangeListener {

    /**
     * Assigned in onCreate before setupDrawer and initMenuItems, which both pass it on.
     */
    public DrawerLayout    drawerLayout;
    /**
     * Built in setupDrawer; onPostCreate, onConfigurationChanged and onOptionsItemSelected use it
     * without a null check.
     */
    public ActionBarDrawerToggle drawerToggle;
    /**
     * True when the launching intent carries the EXTRA_FROM_VIDEO extra; onBackPressed then goes
     * to the launcher instead of the normal back behaviour.
     */
    public boolean openedFromVideo = false;
    /**
     * Created in initMenuItems; the drawer slide callback calls showMenuContent on it.
     */
    public MenuSlider menuSlider;
    /**
     * Holds the menu views passed to addViewToContainer. An empty child list is how onDrawerSlide
     * knows the menu has not been shown in this opening.
     */
    public LinearLayout    drawerContainer;
    /**
     * Filled once per onCreate; the order of adding is the order given to MenuSlider.
     */
    public List<DrawerMenuItem> menuItems = new ArrayList<DrawerMenuItem>();
    // resources
    public ArrayList<MediaEntry> videoList;
    /**
     * Set on every pause and cleared by onResume, which then starts a background reload.
     */
    public boolean needsReload = false;

    // UI
    public EmptyRecyclerView   recyclerView;

    // controllers
    public VideoAlbumAdapter adapter;

    /**
     * Found in findViews and used by onBackPressed as the view the launcher transition starts
     * from.
     */
    public Toolbar toolbar;


    /**
     * The item names are matched as strings in onDrawerItemSelected, so a renamed item stops
     * working there; "Close" has no branch in that switch.
     */
    public final void initMenuItems() {
        // menu
        DrawerMenuItem close          = new DrawerMenuItem("Close", R.drawable.icn_close);
        menuItems.add(close);

        DrawerMenuItem rate          = new DrawerMenuItem("Rateus", R.drawable.icon_rate_us);
        menuItems.add(rate);

        DrawerMenuItem share          = new DrawerMenuItem("Share", R.drawable.icon_share);
        menuItems.add(share);

        DrawerMenuItem more         = new DrawerMenuItem("More", R.drawable.icon_more_apps);
        menuItems.add(more);

        DrawerMenuItem privacy      = new DrawerMenuItem("Privacy", R.drawable.icon_privacy_policy);
        menuItems.add(privacy);

        menuSlider = new MenuSlider(this, menuItems, drawerLayout, this);
    }

    /**
     * Replaces videoList with a new list and fills it from MediaStore. It runs on the main thread
     * from onCreate and on a worker thread from LoadVideosTask.
     */
    public final void loadVideoList() {
        videoList = new ArrayList<>();

        Uri contentUri;
        // From Android Q the collection URI is requested for the external volume by name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        }else {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        String[] projection = new String[]{
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.DATE_TAKEN};

        // Only videos saved in the app's folder under Downloads
        final String MEDIA_PATH;
        final String selection;
        // From Q the filter uses RELATIVE_PATH, giving a path like "Download/VideoEditor". Before
        // Q it uses the absolute file path in DATA under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MEDIA_PATH = Environment.DIRECTORY_DOWNLOADS+ File.separator+"VideoEditor";
            selection = MediaStore.Video.Media.RELATIVE_PATH + " like ? ";
        }else {
            MEDIA_PATH = Environment.getExternalStorageDirectory() + File.separator +Environment.DIRECTORY_DOWNLOADS+ File.separator+"VideoEditor";
            selection = MediaStore.Video.Media.DATA + " like ? ";
        }
        Log.e("VVVVVVVVVVVV"," > > > "+MEDIA_PATH);
        // Wildcards on both sides make this a substring match, so "%Download/VideoEditor%" also
        // matches subfolders of that folder.
        String[] selectionArgs = new String[]{"%"+MEDIA_PATH+"%"};

        // try-with-resources closes the cursor, and DATE_ADDED DESC puts the newest video first. A
        // null cursor throws inside the block and lands in the outer catch, leaving videoList
        // empty.
        try (Cursor cursor = getContentResolver().query(contentUri, projection, selection,
                selectionArgs, MediaStore.Video.Media.DATE_ADDED + " DESC")) {

            Log.e("contentUri",""+cursor.getCount());

            // Cache column indices.
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            // The indices are looked up once rather than per row; a missing column throws and ends
            // the whole load through the outer catch.
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int nameColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            int durationColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);

            while (cursor.moveToNext()) {

                // Get values of columns for a given video.
                long videoId = cursor.getInt(idColumn);
                // DATA holds the file path, which is checked for existence below so rows whose
                // file was deleted are skipped.
                String videoPath = cursor.getString(dataColumn);
                String name = cursor.getString(nameColumn);
                // MediaStore stores the duration in milliseconds.
                long duration = cursor.getInt(durationColumn);

                // Builds the item URI from the row id, for example id 42 becomes the video
                // collection URI ending in /42.
                final Uri content = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        videoId);

                // The per-row try means a bad row skips only itself. For example, a display name
                // "clip.mp4" becomes "clip", but "clip" has no dot, so lastIndexOf returns -1,
                // substring throws, and that row is dropped.
                try {
                    File videoFile = new File(videoPath);
                    if(videoFile.exists()) {
                        MediaEntry entry = new MediaEntry();
                        entry.duration = duration;
                        entry.path = videoPath;
                        entry.name = name.substring(0, name.lastIndexOf("."));
                        entry.size = 10;
                        entry.uri = content;
                        // DATE_ADDED is in seconds; the row shows it as a date
                        entry.dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)) * 1000;
                        if(new File(entry.path).exists())
                            videoList.add(entry);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Logs every row's URI, including rows that were skipped.
                Log.e("contentUri",""+content);
            }
        } catch (Exception e) {
            Log.e("contentUri :","Exception : "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Loads a banner into the frmlAdTopContainer view of this layout.
     */
    public final void loadBannerAd(){
         new AdBannerLoader().loadBanner(this,R.id.frmlAdTopContainer);
    }

    public final void openMoreApps(){
        startActivity(new Intent(this, MoreAppActivity.class));
    }

    /**
     * Hands the privacy policy URL to whichever app handles ACTION_VIEW.
     */
    public final void openPrivacyPolicy(){
        String url = "https://policy.example/privacy";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Opens the store listing through the market scheme with this app's package name.
     */
    public final void rateApp(){
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, Uri
                .parse("market://details?id=" + getPackageName()));
        startActivity(myAppLinkToMarket);
    }

    /**
     * Shares a plain-text message with a store link built from this app's package name.
     */
    public final void shareApp() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(
                Intent.EXTRA_TEXT,
                "Get free  "
                        + getString(R.string.app_full_name)
                        + " at here : https://play.google.com/store/apps/details?id="
                        + getPackageName());
        i.setType("text/plain");
        startActivity(i);
    }

    /**
     * Needs drawerLayout set. It installs the toolbar as the action bar, hides the default title
     * in favour of the custom title view, and attaches the drawer toggle.
     */
    public final void setupDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_menu);

        TextView actionBarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        actionBarTitle.setText(getString(R.string.my_creation));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        AdBannerLoader.styleTextView(this,actionBarTitle);


        // Define the DrawerToggle
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View view) {
                // The override adds nothing to the default behaviour.
                super.onDrawerOpened(view);
            }

            /** Called while a drawer slides; fills the menu once it is mostly open. */
            @Override
            public void onDrawerSlide(View view, float slideOffset) {
                super.onDrawerSlide(view, slideOffset);

                // slideOffset runs from 0 (closed) to 1 (open). For slides of 0.3, 0.65 and 0.8,
                // the menu is requested at 0.65. The child-count check stops further requests
                // while the container holds views.
                if (slideOffset > 0.6 && drawerContainer.getChildCount() == 0){
                    menuSlider.showMenuContent();
                }

            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Emptying the container on close makes the next opening past 0.6 fill the menu
                // again.
                drawerContainer.removeAllViews();
                drawerContainer.invalidate();
            }
        };

        // Set the toggle as the drawer listener
        drawerLayout.setDrawerListener(drawerToggle);

    }

    /**
     * Initialize the grid
     */
    public final void setupGrid() {

        // An empty or null list hides the recycler view and shows list_empty, which also acts as a
        // create button.
        if(videoList!=null && videoList.size()>0){
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.list_empty).setVisibility(View.GONE);	
        }else { 
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.list_empty).setVisibility(View.VISIBLE);  	
        }

        // A span count of 1 makes the grid a single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);

        // set the custom adapter to the RecyclerView
        adapter = new VideoAlbumAdapter(this, videoList);


        // Runs again on each reload; these setters replace the previous manager and animator.
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Only used when the recycler view has no decorations yet, so the spacing is read each
        // call but applied once.
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        // This method runs again after every reload, so the spacing decoration is added only once.
        if (recyclerView.getItemDecorationCount() == 0) recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));

        // A new adapter is bound on every call, so the reloaded videoList is shown without
        // updating the old adapter.
        recyclerView.setAdapter(adapter);

    }

    /**
     * Initialize the view elements
     */
    public final void findViews() {
        // toolbar
        toolbar     = (Toolbar)         findViewById(R.id.toolbar);
        // grid
        recyclerView  = (EmptyRecyclerView)   findViewById(R.id.rvVideoAlbum);
    }

    /**
     * Loads the list on the calling thread, so it must finish before setupGrid reads videoList.
     */
    public final void refreshAndDismissNotification() {
        loadVideoList();


        // remove the movie creation notification if it is still there
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted under CreateVideoService.NOTIFICATION_ID, if one is
		// still showing.
		nMgr.cancel(CreateVideoService.NOTIFICATION_ID);
    }

    /**
     * Integrate the classes to the onClick event calls
     */
    public final void setupCreateButtons() {
        // Both this button and the empty view do the same thing. They reset story mode, edit mode
        // and the selected music so the new project starts clean, then finish this screen so it is
        // not left behind image selection.
        findViewById(R.id.btnCreateVideo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // With no image folders on the device there is nothing to pick from, so a toast is
		        // shown and the screen stays.
		        if(MyApplication.getInstance().getImageFolders().size() > 0) {
		    		MyApplication.isStoryMode = false;
		    		MyApplication.isEditMode = false;
		            MyApplication.getInstance().setSelectedMusic(null);
		            Intent intent = new Intent(VideoAlbumActivity.this, ImageSelectionActivity.class);
                    intent.putExtra("NEW_OR_OLD", "New");
		            ActivityUtils.startActivityFromView(v, intent);

		            finish();
		        }else {
		            Toast.makeText(getApplicationContext(), R.string.no_images_found_in_device_please_add_images_in_sdcard, Toast.LENGTH_LONG).show();
		        }
			}
		});
        // The empty-state view is the only create entry point while the list is hidden.
        findViewById(R.id.list_empty).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		        if(MyApplication.getInstance().getImageFolders().size() > 0) {
		        	
		        	MyApplication.isStoryMode = false;	
		    		MyApplication.isEditMode = false;
		            MyApplication.getInstance().setSelectedMusic(null);
		            Intent intent = new Intent(VideoAlbumActivity.this, ImageSelectionActivity.class);
                    intent.putExtra("NEW_OR_OLD", "New");
		            ActivityUtils.startActivityFromView(v, intent);

		            finish();
		        }else {
		            Toast.makeText(getApplicationContext(), R.string.no_images_found_in_device_please_add_images_in_sdcard, Toast.LENGTH_LONG).show();
		        }
			}
		});
    }

    /**
     * Initialize Activity and launch methods for setting up the layout
     */
    @java.lang.Override
    public void onCreate(Bundle savedInstanceState) {

        // Asks the media scanner to rescan the output folder, using the scan-file action from
        // KitKat on and the media-mounted broadcast before that. Failures are only printed, and
        // the query below does not wait for the scan.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(FileUtils.outputDir);
                intent.setData(contentUri);
                sendBroadcast(intent);
            } else {
                sendBroadcast(new Intent( Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(FileUtils.outputDir)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);

        // Only the extra's presence counts, not its value.
        openedFromVideo = getIntent().hasExtra("EXTRA_FROM_VIDEO");

        setContentView(R.layout.activity_movie_album);

        // Must be set before setupDrawer and initMenuItems, which read it.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The content is not dimmed behind the open drawer.
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        drawerContainer = (LinearLayout) findViewById(R.id.left_drawer);
        // Taps on the drawer container outside any menu view show a toast and close the drawer.
        drawerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(VideoAlbumActivity.this, "Home", Toast.LENGTH_LONG).show();
                drawerLayout.closeDrawers();
            }
        });

        // Order matters: the toggle needs drawerLayout, findViews must set recyclerView before
        // setupGrid, and refreshAndDismissNotification must fill videoList first.
        setupDrawer();
        initMenuItems();
        findViews();

        // The first load runs synchronously on the main thread; later loads go through
        // LoadVideosTask.
        refreshAndDismissNotification();
        setupGrid();
        setupCreateButtons();

        loadBannerAd();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // The toggle is synced here, after any restored drawer state, so the icon matches whether
        // the drawer is open.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @java.lang.Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes to the toggle so its icon stays in step with the drawer.
        drawerToggle.onConfigurationChanged(newConfig);
    }


    @java.lang.Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If drawerToggle is towards clicked, it will handle the click
        // event of the button placed at top-left corner of the app.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;
        // Reached only when the toggle did not handle the item; the home item then behaves like
        // the back button.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @java.lang.Override
    public void onBackPressed() {
        // Resets the app-wide current position to 0 on every back press, whichever path follows.
        MyApplication.getInstance().setCurrentPosition(0);

        if (openedFromVideo) {
            Intent intent = new Intent(this, LauncherActivity.class);
            // CLEAR_TOP closes any activities above an existing LauncherActivity, so back returns
            // to that instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityUtils.startActivityFromView(toolbar, intent);
            finish();
        } else {
            super.onBackPressed();
        }

    }


    @java.lang.Override

    public void onPause() {
        super.onPause();
        // Set on every pause, so coming back from any screen, such as the share sheet, reloads the
        // list.
        needsReload = true;
    }

    @java.lang.Override
    public void onResume() {
        super.onResume();
        if (needsReload) {
            needsReload = false;
            // The flag is cleared before the task starts, so one pause causes one reload.
            new LoadVideosTask().execute();
        }
    }



    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void disableHomeButton() {
        // MenuSlider.Listener callback that turns off the action bar home button.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
    }

    @Override
    public void enableHomeButton() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        // Turns the home button back on and closes the drawer.
        drawerLayout.closeDrawers();
    }

    @Override
    public void onDrawerItemSelected(DrawerMenuEntry drawerMenuEntry, int position) {
        // Matches the names given in initMenuItems. "Rateus" and "Like" both open the store
        // listing, and names with no case do nothing.
        switch (drawerMenuEntry.getName()) {
            case "Share":
                shareApp();
                break;
            case "Rateus":
                rateApp();
                break;
            case "Like":
                rateApp();
                break;
            case "More":
                openMoreApps();
                break;
            case "Privacy":
                openPrivacyPolicy();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Page changes are only logged.
     */
    @Override
    public void onPageSelected(int position) {
        Log.d("Slider Demo", "Page Changed: " + position);
    }

    @Override
    public void addViewToContainer(View view) {
        // Views added here fill the drawer container whose child count onDrawerSlide checks.
        drawerContainer.addView(view);
    }

    //////////////////////////////////////////////////////////////////////////////

    public class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute(){
            super.onPreExecute();
        }

        /**
         * Runs the MediaStore query off the main thread; setupGrid touches views, so it runs in
         * onPostExecute on the main thread.
         */
        @Override
        public Void doInBackground(Void... params) {
            loadVideoList();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Rebuilds the empty-state, adapter and layout from the freshly loaded videoList.
            VideoAlbumActivity.this.setupGrid();
        }

    }
}
