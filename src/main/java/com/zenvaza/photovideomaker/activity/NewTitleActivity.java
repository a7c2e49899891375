/*
 * This activity lets the user edit a start and an end title frame on two pager pages that cannot
 * be swiped, then places the saved frames around the app's shared image list and opens the preview
 * screen. onCreate binds the views, sets up the toolbar, tabs and pager, wires the listeners and
 * loads the ads, or sends the user to the launcher if the permission check fails. The tabs and the
 * four edit icons act on whichever fragment matches currentTab, through that fragment's static
 * callback and bottom sheet. Saving goes through a dialog that releases both fragments and
 * rebuilds the list in prepareClips. It then shows a loaded interstitial, whose close handler
 * opens the preview, or opens the preview directly. Much of the state is static and shared with
 * the fragments and with MyApplication.
 */
package com.zenvaza.photovideomaker.activity;

import androidx.fragment.app.FragmentPagerAdapter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.media.model.ImageData;
import app.music.ui.PreviewFragment;
import app.music.ui.TitleFramesFragment;
import app.locale.ActivityUtils;
import app.locale.AdBannerLoader;
import app.locale.DebugLog;
import app.locale.FileUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.view.ScrollableViewPager;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements View.OnClickListener itself, so the four edit icons share one onClick that dispatches
 * on the view id and on currentTab.
 */
public class NewTitleActivity extends AppCompatActivity implements View.OnClickListener {

    public static int selectedFramePosition;
    public InterstitialAd interstitialAd;
    public ScrollableViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * These four icons are static so the static selectEditIcon can reach them. They are assigned
     * in setupToolbarAndTabs, and selectEditIcon relies on that having run.
     */
    public static ImageView galleryTab;
    public static ImageView cameraTab;
    public static ImageView textTab;
    public static ImageView stickerTab;
    /**
     * Tells the interstitial's onAdClosed what to do next: R.id.action_done reopens the save
     * dialog and 101 opens the preview. prepareClips sets it to 101 just before it shows the ad.
     */
    public int pendingActionId;
    public TitlePagerAdapter pagerAdapter;
    public MyApplication app;
    public boolean isTabCallbackSuppressed;
    /**
     * Index of the page being shown, 0 for the start frame and 1 for the end frame. onClick and
     * the dialog handlers use it to pick the fragment they act on.
     */
    public int currentTab = 0;
    /**
     * Reselects the tab for currentTab with the listener detached, so restoring the selection
     * after a dialog closes does not run onTabSelected again (changing pages, hiding a sheet,
     * seeking).
     */
    public DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            tabLayout.setOnTabSelectedListener(null);
            tabLayout.getTabAt(currentTab).select();
            tabLayout.setOnTabSelectedListener(tabSelectedListener);
        }
    };
    public static boolean isStickerAdded;
    public static boolean isTextAdded;
    public static boolean isFrameSet;
    /**
     * Read from the ISFROMPREVIEW extra in setupToolbarAndTabs. When true, prepareClips finishes
     * the PreviewActivity that is already open, so openPreview starts a fresh one.
     */
    public static boolean isFromPreview;
    public Toolbar toolbar;
    public TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            isTabCallbackSuppressed = false;
            // Swiping is turned off with setCanScroll(false), so selecting a tab is how the pager
            // changes page here.
            viewPager.setCurrentItem(tab.getPosition());
            currentTab = tab.getPosition();
            // Each tab change resets the edit icons so that only the gallery icon shows as
            // selected.
            selectEditIcon(R.id.imgEditGallery);
            // Tab 0 belongs to TitleFramesFragment and tab 1 to PreviewFragment. This matches the
            // order of TitlePagerAdapter.getItem.
            if (currentTab == 0) {
                if (TitleFramesFragment.bottomSheet.getVisibility() == View.VISIBLE) {
                    TitleFramesFragment.bottomSheet.setVisibility(View.GONE);
                }
                TitleFramesFragment.getCallback().seekTo(0);
            } else {
                if (PreviewFragment.bottomSheet.getVisibility() == View.VISIBLE) {
                    PreviewFragment.bottomSheet.setVisibility(View.GONE);
                }
                PreviewFragment.getCallback().seekTo(0);
            }
        }
    };

    /**
     * Clears all four icons, then selects the one whose id matches. Any other id, such as the 0
     * passed by onClick and the reset methods, leaves all four cleared. invalidate redraws the
     * newly selected icon.
     */
    public static void selectEditIcon(int id) {
        galleryTab.setSelected(false);
        cameraTab.setSelected(false);
        textTab.setSelected(false);
        stickerTab.setSelected(false);
        switch (id) {

            case R.id.imgEditGallery:
                galleryTab.setSelected(true);
                galleryTab.invalidate();
                break;

            case R.id.imgEditCamera:
                cameraTab.setSelected(true);
                cameraTab.invalidate();
                break;

            case R.id.imgEditText:
                textTab.setSelected(true);
                textTab.invalidate();
                break;

            case R.id.imgEditSticker:
                stickerTab.setSelected(true);
                stickerTab.invalidate();
                break;

        }
    }

    /**
     * Runs on the UI thread from the save dialog. The final ad-or-preview step is posted to it as
     * well, because showing an ad or starting an activity needs it.
     */
    public final void prepareClips(boolean isStartTitleSaved, boolean isEndTitleSaved) {
        ArrayList<ImageData> imageDatas = new ArrayList<>();
        // A title added on an earlier visit is still in the list, at index 0 and at the last
        // index. It is removed here so the frames are not doubled. For example, [S, a, b, E] with
        // both frames present: removing index 0 gives [a, b, E]. size() - 1 is then 2, which
        // removes E and leaves [a, b]. Each removal sets its missing flag, recording that the slot
        // is gone.
        if (MyApplication.isTitleAdded) {

            if (!MyApplication.isStartTitleMissing && !MyApplication.isEndTitleMissing) {
                app.removeImage(0);
                MyApplication.isStartTitleMissing = true;
                app.removeImage(app.imageList.size() - 1);
                MyApplication.isEndTitleMissing = true;
            } else if (!MyApplication.isStartTitleMissing) {
                app.removeImage(0);
                MyApplication.isStartTitleMissing = true;
            } else if (!MyApplication.isEndTitleMissing) {
                app.removeImage(app.imageList.size() - 1);

                MyApplication.isEndTitleMissing = true;
            }
            MyApplication.isTitleAdded = false;

        }

        // Copies the list as it stands now, with the old title frames removed, to files named by
        // index.
        cacheClipFiles();

        ImageData firstImage = new ImageData(); // Start Frame
        ImageData secondImage = new ImageData(); // Last frame

        // The start frame comes from TitleFramesFragment.startFramePath and the end frame from
        // PreviewFragment.startFramePath. Both paths must be non-null, because new File(null)
        // throws NullPointerException. getUriForFile throws IllegalArgumentException for a path
        // outside the provider's configured roots.
        File file = new File(TitleFramesFragment.startFramePath);
        firstImage.imagePath = file.getAbsolutePath();
        firstImage.uri = FileProvider.getUriForFile(Objects.requireNonNull(getApplicationContext()), "com.sampleapps.videoeditorphototovideomaker.provider", new File(TitleFramesFragment.startFramePath));
        imageDatas.add(firstImage);
        // The list is built as [start frame, current images..., end frame]. For two images a and b
        // the result is [S, a, b, E].
        imageDatas.addAll(app.getImages());

        file = new File(PreviewFragment.startFramePath);
        secondImage.imagePath = file.getAbsolutePath();
        secondImage.uri = FileProvider.getUriForFile(Objects.requireNonNull(getApplicationContext()), "com.sampleapps.videoeditorphototovideomaker.provider", new File(PreviewFragment.startFramePath));
        imageDatas.add(secondImage);

        // Removing every element and then adding the new order keeps the same list object, so any
        // code that holds app.imageList sees the new content.
        app.imageList.removeAll(app.imageList);
        app.imageList.addAll(imageDatas);

        // Marks that title frames now sit at both ends, so the next pass through this method
        // removes them first. setupToolbarAndTabs recomputes the missing flags from the files on
        // disk on the next visit.
        MyApplication.isTitleAdded = true;
        app.isBackFromTitle = false;

        if (isFromPreview) {
            PreviewActivity.getInstance().finish();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With an ad loaded, the preview opens from onAdClosed once the ad is closed.
                // Without one, it opens at once.
                pendingActionId = 101;
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    openPreview();
                }
            }
        });
    }

    public final void cacheClipFiles() {
        // Copies each image in the list into the image folder as <index>.jpg. For example, the
        // third image becomes 2.jpg.
        for (int i = 0; i < app.imageList.size(); i++) {
            File folder = FileUtils.getImageFolder();
            String sourceImagePath = app.imageList.get(i).getImagePath(); // your sourcefile path
            File imageFolder = new File(folder.getAbsolutePath());
            String folderPath = imageFolder.getAbsolutePath();
            File destFolder = new File(folderPath);
            String fileName = i + ".jpg";// destination filename
            String destImagePath = destFolder.getAbsolutePath() + "/" + fileName;
            File destImage = new File(destImagePath);

            // Each save copies again over a file left at that index, so the copy always matches
            // the clip now at that position.
            try (InputStream in = new FileInputStream(sourceImagePath);
                 OutputStream out = new FileOutputStream(destImage)) {
                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, which ends the loop. The buffer is
                // 1024 bytes, so a larger file is written in several chunks.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

            } catch (Exception e) {
                // no partial copy is left behind at this index
                destImage.delete();
                // A failed copy is only logged, and the loop goes on with the next index.
                DebugLog.log("del", "e :=" + e);
            }
        }
    }

    /**
     * True only when the end frame's path is set and the file exists there. A null path returns
     * false without touching the file system.
     */
    public final boolean hasEndFrameFile() {
        if (PreviewFragment.startFramePath != null) {
            File file = new File(PreviewFragment.startFramePath);
            return file.exists();
        }
        return false;
    }

    /**
     * Same check as hasEndFrameFile, for the start frame path in TitleFramesFragment.
     */
    public final boolean hasStartFrameFile() {
        if (TitleFramesFragment.startFramePath != null) {
            File file = new File(TitleFramesFragment.startFramePath);
            return file.exists();
        }
        return false;
    }

    /**
     * Loads the bottom banner with a plain request and builds the interstitial from the unit id in
     * resources. Debug builds mark a test device on the interstitial request.
     */
    public final void setupAds() {
        AdView adViewBottom = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adViewBottom.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        if (DebugLog.isDebug) {
            adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_oppo171)).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // pendingActionId holds the action that was waiting on the ad. If it matches neither
                // case, closing the ad only triggers a new ad request.
                switch (pendingActionId) {
                    case R.id.action_done:
                        showSaveDialogFlow();
                        break;
                    case 101:
                        openPreview();
                        break;

                }
                // A new request follows every close, so the next show has an ad ready. This runs
                // after the pending action, whatever its value.
                requestNewAd();
            }
        });
    }

    /**
     * Starts the preview with a transition from the toolbar, then finishes this screen so that
     * back from the preview does not return here.
     */
    public final void openPreview() {
        Intent intent = new Intent(this, PreviewActivity.class);
        ActivityUtils.startActivityFromView(toolbar, intent);
        finish();
    }

    /**
     * Reuses the same InterstitialAd. loadAd fetches a fresh ad in place of the one that was
     * shown.
     */
    public final void requestNewAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Must run before setupToolbarAndTabs, which uses toolbar, viewPager and tabLayout.
     */
    public final void bindViews() {
        viewPager = findViewById(R.id.vpPager);
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tblFrames);
    }

    public final void setupToolbarAndTabs() {
        // getExtras() must not be null here. getBoolean gives false when the key is absent.
        isFromPreview = getIntent().getExtras().getBoolean("ISFROMPREVIEW");
        // Runs only when a title was added before. Both save flags are cleared, and each frame
        // counts as missing when its path is null or its file is gone. prepareClips uses these
        // flags to decide which old frames to remove.
        if (MyApplication.isTitleAdded) {
            MyApplication.isStartTitleSaved = false;
            MyApplication.isEndTitleSaved = false;
            if (TitleFramesFragment.startFramePath != null) {
                MyApplication.isStartTitleMissing = !hasStartFrameFile();
            } else {
                MyApplication.isStartTitleMissing = true;
            }
            if (PreviewFragment.startFramePath != null) {
                MyApplication.isEndTitleMissing = !hasEndFrameFile();
            } else {
                MyApplication.isEndTitleMissing = true;
            }
        }

        setSupportActionBar(toolbar);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title.setText(getString(R.string.title_activity_add_title));
        AdBannerLoader.styleTextView(this, title);
        // app is first assigned here. prepareClips and onOptionsItemSelected rely on it.
        app = MyApplication.getInstance();

        viewPager.setCanScroll(false);

        // The tab order (start, end) matches the page order in TitlePagerAdapter.getItem.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.start));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.end));

        pagerAdapter = new TitlePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        galleryTab = findViewById(R.id.imgEditGallery);
        cameraTab = findViewById(R.id.imgEditCamera);
        textTab = findViewById(R.id.imgEditText);
        stickerTab = findViewById(R.id.imgEditSticker);

        galleryTab.setSelected(true);
    }

    /**
     * Tab changes go to tabSelectedListener, and all four icons go to this activity's onClick.
     */
    public final void setupListeners() {
        tabLayout.setOnTabSelectedListener(tabSelectedListener);
        findViewById(R.id.imgEditCamera).setOnClickListener(this);
        galleryTab.setOnClickListener(this);
        findViewById(R.id.imgEditText).setOnClickListener(this);
        findViewById(R.id.imgEditSticker).setOnClickListener(this);
    }

    public final void showSaveDialogFlow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppAlertDialog);
        builder.setTitle(getString(R.string.save_frame_dialog));
        builder.setMessage(getString(R.string.save_msg_start));
        // Any dismissal, from either button or from a cancel, restores the tab for currentTab
        // through onDismissListener.
        builder.setOnDismissListener(onDismissListener);

        builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                // The progress dialog cannot be cancelled and is dismissed at the end of the
                // runnable below, after prepareClips has returned.
                final ProgressDialog progressDialog = new ProgressDialog(NewTitleActivity.this, R.style.Theme_MovieMaker_AlertDialog);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.creating_your_preview_));
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                // The frames are drawn from the cards' views, which only the UI thread may do, so the
                // frames are released and the clips copied there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mkdirs makes sure the frame folder exists before the fragments are
                        // released. It does nothing if the folder is already there.
                        FileUtils.frameFolder.mkdirs();
                        System.currentTimeMillis();
                        TitleFramesFragment.isEditing = false;
                        TitleFramesFragment.getCallback().release();
                        MyApplication.isStartTitleSaved = true;
                        PreviewFragment.isEditing = false;
                        PreviewFragment.getCallback().release();
                        MyApplication.isEndTitleSaved = true;
                        // Both save flags are set just above, so prepareClips receives true for
                        // both arguments.
                        prepareClips(MyApplication.isStartTitleSaved, MyApplication.isEndTitleSaved);
                        resetState();
                        progressDialog.dismiss();
                    }
                });
            }
        });

        // Cancel clears the start saved flag and moves to the end page (index 1). The listener is
        // detached while the tab is selected, so the page shows without the seek or sheet hiding
        // of onTabSelected.
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyApplication.isStartTitleSaved = false;
                currentTab = 1;
                tabLayout.setOnTabSelectedListener(null);
                viewPager.setCurrentItem(currentTab);
                tabLayout.getTabAt(currentTab).select();
                tabLayout.setOnTabSelectedListener(tabSelectedListener);
                resetState();
                // Dismissing runs onDismissListener, which selects tab 1 again with the listener
                // detached.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public final void resetState() {

    }

    /**
     * Applies to the end page. It seeks that page's callback and sets the icon state from the
     * value its getState returns.
     */
    public final void resetSecondTab() {
        // While the frame list is hidden the gallery icon stays selected. In any other state the
        // icons are cleared. Both branches seek to the same value.
        if (PreviewFragment.getCallback().getState() == View.INVISIBLE || PreviewFragment.getCallback().getState() == View.GONE) {
            PreviewFragment.getCallback().seekTo(R.id.imgEditGallery);
            selectEditIcon(R.id.imgEditGallery);
        } else {
            PreviewFragment.getCallback().seekTo(R.id.imgEditGallery);
            selectEditIcon(0);
        }
    }

    /**
     * Does the same as resetSecondTab for the start page's callback and icons.
     */
    public final void resetFirstTab() {
        if (TitleFramesFragment.getCallback().getState() == View.INVISIBLE || TitleFramesFragment.getCallback().getState() == View.GONE) {
            TitleFramesFragment.getCallback().seekTo(R.id.imgEditGallery);
            selectEditIcon(R.id.imgEditGallery);
        } else {
            TitleFramesFragment.getCallback().seekTo(R.id.imgEditGallery);
            selectEditIcon(0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses the start page's sheet if it is visible, otherwise the end page's
        // sheet, and resets that page's icons. Only one sheet is handled per press. The default
        // back, which finishes the activity, runs only when neither sheet is visible.
        if (TitleFramesFragment.bottomSheet.getVisibility() == View.VISIBLE) {
            AdBannerLoader.collapseSheet(this, TitleFramesFragment.bottomSheet);
            resetFirstTab();
        } else if (PreviewFragment.bottomSheet.getVisibility() == View.VISIBLE) {
            AdBannerLoader.collapseSheet(this, PreviewFragment.bottomSheet);
            resetSecondTab();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Each icon first acts on the fragment for currentTab: 0 is the start page and 1 is the
        // end page. An unknown tab value does nothing in the inner switches.
        switch (v.getId()) {
            case R.id.imgEditSticker:
                switch (currentTab) {
                    case 0:
                        TitleFramesFragment.getCallback().next();
                        break;
                    case 1:
                        PreviewFragment.getCallback().next();
                        break;
                }
                break;

            case R.id.imgEditText:
                // Collapses whichever sheet is visible, checking the start page first. It then
                // marks the text icon selected and stops the current page.
                if (TitleFramesFragment.bottomSheet.getVisibility() == View.VISIBLE) {
                    AdBannerLoader.collapseSheet(this, TitleFramesFragment.bottomSheet);
                } else if (PreviewFragment.bottomSheet.getVisibility() == View.VISIBLE) {
                    AdBannerLoader.collapseSheet(this, PreviewFragment.bottomSheet);
                }
                selectEditIcon(v.getId());
                switch (currentTab) {
                    case 0:
                        TitleFramesFragment.getCallback().stop();
                        break;
                    case 1:
                        PreviewFragment.getCallback().stop();
                        break;
                }
                break;
            case R.id.imgEditGallery:

                // Collapses any visible sheet, then lets resetFirstTab or resetSecondTab choose
                // which icon stays selected.
                if (TitleFramesFragment.bottomSheet.getVisibility() == View.VISIBLE) {
                    AdBannerLoader.collapseSheet(this, TitleFramesFragment.bottomSheet);
                } else if (PreviewFragment.bottomSheet.getVisibility() == View.VISIBLE) {
                    AdBannerLoader.collapseSheet(this, PreviewFragment.bottomSheet);
                }

                switch (currentTab) {
                    case 0:
                        resetFirstTab();
                        break;
                    case 1:
                        resetSecondTab();
                        break;
                }
                break;
            case R.id.imgEditCamera:
                // Clears every icon first, then collapses any open sheet. prepare is called before
                // seekTo with the camera icon's id.
                selectEditIcon(0);
                if (TitleFramesFragment.bottomSheet.getVisibility() == View.VISIBLE) {
                    AdBannerLoader.collapseSheet(this, TitleFramesFragment.bottomSheet);
                } else if (PreviewFragment.bottomSheet.getVisibility() == View.VISIBLE) {
                    AdBannerLoader.collapseSheet(this, PreviewFragment.bottomSheet);
                }

                switch (currentTab) {

                    case 0:
                        TitleFramesFragment.getCallback().prepare();
                        TitleFramesFragment.getCallback().seekTo(R.id.imgEditCamera);
                        break;
                    case 1:
                        PreviewFragment.getCallback().prepare();
                        PreviewFragment.getCallback().seekTo(R.id.imgEditCamera);
                        break;
                }
                break;


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title);
        // If the check fails, no views or listeners are bound: the launcher is started in their
        // place and this screen is finished, so no callback that relies on those fields runs.
        if (AdBannerLoader.hasPermissions(this)) {
            bindViews();
            setupToolbarAndTabs();
            setupListeners();
            setupAds();
        } else {
            Intent intent = new Intent(this, LauncherActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Applies the menu font to each top-level item and to every item of any non-empty submenu.
     * Returning true shows the menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.story_title, menu);

        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            final SubMenu subMenu = item.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    final MenuItem subMenuItem = subMenu.getItem(j);
                    AdBannerLoader.applyMenuFont(getApplicationContext(), subMenuItem);

                }
            }
            AdBannerLoader.applyMenuFont(getApplicationContext(), item);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_skip:
                // Skip opens the preview without adding or saving any title frames.
                app.isBackFromTitle = false;
                openPreview();
                break;
            case R.id.action_done:
                showSaveDialogFlow();
                break;
            case android.R.id.home:
                // Home sets isBackFromTitle and then goes through onBackPressed. If a sheet is
                // open, that only collapses the sheet and the activity stays open.
                app.isBackFromTitle = true;
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager. getItem is
     * called only for a page that does not exist there yet.
     */
    public class TitlePagerAdapter extends FragmentPagerAdapter {
        public TitlePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new TitleFramesFragment();
                case 1:
                    return new PreviewFragment();
            }
            // The pager has only two pages, since getCount() returns 2. Any other position gets null.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }


}
