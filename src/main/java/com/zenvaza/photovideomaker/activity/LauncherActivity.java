/*
 * Home screen of the video maker. On creation it either forwards to the progress screen while a
 * video or image creation service runs, or builds the button screen, seeds preferences, deletes
 * old output files and loads ads. Taps go through onClick, which checks storage permissions before
 * the create, settings and album actions and asks for them when missing. Actions that can sit
 * behind an interstitial ad first store their id in pendingActionId; the ad's close listener reads
 * it to run the action, or the action runs at once when no ad is loaded. Permission results and
 * the static resumeFlag decide when the device image scan runs, and new selections reset shared
 * static mode flags on MyApplication.
 */
package com.zenvaza.photovideomaker.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import app.music.ui.MusicBaseActivity;
import app.locale.ActivityUtils;
import app.locale.PrefsManager;
import app.locale.FileUtils;
import app.locale.DebugLog;
import app.locale.AdBannerLoader;

import com.fenronor.sdk.gameadzonesdk;
import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.service.CreateVideoService;
import com.zenvaza.photovideomaker.service.ImageCreatorService;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This class launches when app is launched.
 */
public class LauncherActivity extends MusicBaseActivity implements View.OnClickListener {

	// pending action id used when the back button was pressed
	private static final int EXIT_ID = 1001;

	/**
	 * Assigned in initSdksAndPrefs; being static, it keeps pointing at this activity after it
	 * finishes.
	 */
	public static LauncherActivity instance;

	public static int resumeFlag;

	public PrefsManager prefs;

	/**
	 * Null until initAds runs, which is why the back and settings paths check it before use.
	 */
	public InterstitialAd interstitialAd;
	public int pendingActionId;
	public View lastClickedView;

	// ----------------------------------------------------------------------------------------
	// -
	// - Check whether a video or image creation service is already running.
	// ----------------------------------------------------------------------------------------
	// -
	public final boolean isAnyServiceRunning() {
		// onCreate uses this to skip building the home screen while either service is still
		// working.
		if (MyApplication.isServiceRunning(this, CreateVideoService.class))
			return true;
		if (MyApplication.isServiceRunning(this, ImageCreatorService.class))
			return true;
		return false;
	}

	// ----------------------------------------------------------------------------------------
	// -
	// - Initialize ads
	// - In debug mode the test device is added to the ad request.
	// - After the Ad is closed ,action associated with the Ad is called.
	// ----------------------------------------------------------------------------------------
	public final void initAds() {
		// The banner is looked up by R.id.adView, so this must run after setContentView.
		new AdBannerLoader().loadBanner(this, R.id.adView);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.admob_inter));
		AdRequest.Builder builder;
		// Debug builds register the device from resources as a test device; release builds send a
		// plain request.
		if (DebugLog.isDebug) {
			builder = new AdRequest.Builder();
			builder.addTestDevice(getString(R.string.test_device_oppo171));

		} else {
			builder = new AdRequest.Builder();
		}
		AdRequest adRequest = builder.build();
		interstitialAd.loadAd(adRequest);
		// Second half of the ad gate: callers set pendingActionId and show the ad, and the action
		// runs here once the user closes it. Only settings and exit have follow-ups; other ids
		// such as btnCreateVideo or btnViewVideo do nothing here.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				switch (pendingActionId) {
				case R.id.btnSettingVideo:
					openSettings();
					break;
				case EXIT_ID:
					openExitMoreApp();
					break;

				}

				// Request the next interstitial ad after this one is closed

				requestNewInterstitial();
			}
		});
	}

	// ----------------------------------------------------------------------------------------
	// -
	// - Delete the files whose date in the name is more than 7 days old.
	// ----------------------------------------------------------------------------------------
	public final void cleanExpiredFiles() {

		// listFiles can return null on an I/O error, hence the null check below.
		if (FileUtils.outputDir.isDirectory()) {
			File[] files = FileUtils.outputDir.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					// The .sel_img entry is always kept, whatever its name contains.
					if (!files[i].getName().equals(".sel_img")) {

						// Names are read as prefix__date: for "clip__<date><suffix>" part 1 is
						// "<date><suffix>", for "a__b__c" only "b" is tried, and a name without
						// "__" gives one part and is kept.
						String[] subname = files[i].getName().split("__");
						if (subname != null && subname.length > 1) {
							deleteIfExpired(subname[1], files[i].getAbsoluteFile());

						}

					}
				}
			}
		}
	}

	/**
	 * Deletes theVidFile when vdodate is earlier than seven days before today. Parse errors are
	 * printed, not rethrown; a file whose date does not parse is kept.
	 */
	public final void deleteIfExpired(String vdodate, File theVidFile) {

		Calendar calendar = Calendar.getInstance();
		// Formatting the cutoff and parsing it back drops the time of day, so both dates sit at
		// midnight and the test is by calendar day: a file dated eight days back is deleted, one
		// dated exactly seven days back is kept.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyyyy", Locale.getDefault());
		calendar.add(Calendar.DAY_OF_MONTH, -7);
		String last7Date = dateFormat.format(calendar.getTime());
		Date last7DateObj = null;
		try {
			last7DateObj = dateFormat.parse(last7Date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date vdoDateObj = null;
		try {
			// parse reads from the start of the string and may stop before its end, so text after
			// the eight date digits does not prevent a match.
			vdoDateObj = dateFormat.parse(vdodate);
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}

		// Date.compareTo returns -1 only when the file date is strictly before the cutoff.
		if (vdoDateObj.compareTo(last7DateObj) == -1) {

			try {
				// A failed delete is printed and the scan continues with the next file.
				FileUtils.deleteFile(theVidFile);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// ----------------------------------------------------------------------------------------
	// -
	// - Open album to show the video list.
	// ----------------------------------------------------------------------------------------

	public final void openVideoAlbum(View view) {
		Intent intent = new Intent(this, VideoAlbumActivity.class);
		ActivityUtils.startActivityFromView(view, intent);

	}


	public final void openMoreApps() {
		Intent intent = new Intent(this, MoreAppActivity.class);
		startActivity(intent);
	}

	// ----------------------------------------------------------------------------------------
	// -
	// - Open the exit screen and finish this activity.
	// ----------------------------------------------------------------------------------------
	public final void openExitMoreApp() {
		Intent intent = new Intent(this, ExitMoreAppActivity.class);
		startActivity(intent);
		// Finishing here leaves the launcher off the back stack behind the exit screen.
		finish();
	}

	// ----------------------------------------------------------------------------------------
	// -
	// - Open the privacy policy page.
	// ----------------------------------------------------------------------------------------
	public final void openPrivacyPolicy() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(Uri.parse("https://privacy-policy.example/pub"));
		startActivity(i);
	}

	// ----------------------------------------------------------------------------------------
	// -
	// - Open the application's page on Google Play.
	// ----------------------------------------------------------------------------------------
	public final void openStoreListing() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The store link is built from the running package name, so it follows the installed
		// package id.
		i.setData(Uri.parse("market://details?id=" + getPackageName()));
		startActivity(i);
	}

	// ----------------------------------------------------------------------------------------
	// -
	// - Go to Setting activity
	// ----------------------------------------------------------------------------------------
	public final void openSettings() {

		startActivity(new Intent(this, SettingsActivity.class));
		// Finishing removes the launcher from the back stack; the menu path comes here too.
		finish();
	}

	// ----------------------------------------------------------------------------------------
	// -
	// - Go to the image selection screen for a new selection, or tell the
	// user that no images were found.
	// ----------------------------------------------------------------------------------------
	public final void openImageSelection(View view) {

		// Proceeds only when MyApplication reports at least one image folder; otherwise the toast
		// is shown and no shared state is reset.
		if (MyApplication.getInstance().getImageFolders().size() > 0) {
			// A new selection resets edit mode, story mode and the chosen music, then clears the
			// stored selection; a failure to clear is printed and the screen still opens.
			MyApplication.isEditMode = false;
			MyApplication.isStoryMode = false;
			MyApplication.getInstance().setSelectedMusic(null);
			try {
				FileUtils.clearSelection();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(this, ImageSelectionActivity.class);
			// The Old button in showLoadOptionsDialog passes "Old" under the same key instead.
			intent.putExtra("NEW_OR_OLD", "New");
			ActivityUtils.startActivityFromView(view, intent);
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.no_images_found_in_device_please_add_images_in_sdcard, Toast.LENGTH_LONG).show();
		}
	}

	// ----------------------------------------------------------------------------------------
	// -
	// - Request a new interstitial ad.
	// ----------------------------------------------------------------------------------------
	public final void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		interstitialAd.loadAd(adRequest);
	}

	// ----------------------------------------------------------------------------------------
	// -
	// - Start rotation animation.
	// ----------------------------------------------------------------------------------------

	public void startLogoRotation() {
		Animation animRotate = AnimationUtils.loadAnimation(this, R.anim.logo_whell_rotation);
		// INFINITE repeat keeps the wheel turning; R.id.iv_whell must exist in the current layout,
		// so this runs after setContentView.
		animRotate.setRepeatCount(Animation.INFINITE);
		ImageView ivWhell = (ImageView) findViewById(R.id.iv_whell);
		ivWhell.startAnimation(animRotate);
	}

	public final void initPlaceholder() {
	}

	public final void initSdksAndPrefs() {

		try {
			// The ads SDK is initialized only in release builds; this and the cleanup print their
			// exceptions so startup continues.
			if (!DebugLog.isDebug) {

				MobileAds.initialize(this, getString(R.string.admob_app_id));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			cleanExpiredFiles();// delete the expired file
		} catch (Exception e) {
			e.printStackTrace();
		}

		// instance and prefs are reassigned each time this runs, which includes every create-video
		// tap.
		instance = this;
		AdBannerLoader.adsReady = true;
		prefs = PrefsManager.getInstance(this);

		// Without storage permissions the image scan is deferred; it runs from
		// onRequestPermissionsResult when both are granted, or from onResume when resumeFlag is 1.
		if (!AdBannerLoader.hasPermissions(this)) {

			AdBannerLoader.requestPermissions(this);
		} else {

			MyApplication.getInstance().initImages();
		}

		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(307);

		ArrayList<String> frames = prefs.getStringList("pref_key_frame_lock");
		// Seeding happens only when the stored list is missing or empty, so saved lock states are
		// not overwritten; the loop adds 21 "unlock" entries, one per index 0 to 20.
		if (frames == null || frames.size() == 0) {
			frames = new ArrayList<String>();
			for (resumeFlag = 0; resumeFlag <= 20; resumeFlag++) {
				frames.add("unlock");
			}
			prefs.putStringList("pref_key_frame_lock", frames); // all frames
			// start
			// unlocked

			frames = prefs.getStringList("pref_key_frame_lock");

		}

	}

	public final void setupClickListeners() {
		// Each listed button routes to onClick in this activity, so every id here needs a case
		// there to do anything.
		findViewById(R.id.btnCreateVideo).setOnClickListener(this);
		findViewById(R.id.btnViewVideo).setOnClickListener(this);
		findViewById(R.id.btnSettingVideo).setOnClickListener(this);
		findViewById(R.id.btnShare).setOnClickListener(this);
		findViewById(R.id.btnPrivacy).setOnClickListener(this);
		findViewById(R.id.btnRateUs).setOnClickListener(this);
		findViewById(R.id.btnLike).setOnClickListener(this);
		findViewById(R.id.btnAppMore).setOnClickListener(this);
	}

	public void addViewToContainer(View view) {

	}

	public final void shareApp() {
		// Shares plain text with a store link built from the package name; startActivity is called
		// directly, without a chooser.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		shareIntent.putExtra(Intent.EXTRA_TEXT,
				"Create amazing and stunning  " + getString(R.string.app_full_name) + " : https://play.google.com/store/apps/details?id="
						+ getPackageName());
		shareIntent.setType("text/plain");
		startActivity(shareIntent);
	}

	/**
	 * Offered only when the output folder already holds files, letting the user start fresh or
	 * reuse the stored selection.
	 */
	public final void showLoadOptionsDialog(final View view) {
		AlertDialog.Builder alert;

		alert = new AlertDialog.Builder(this, R.style.AppAlertDialog);

		alert.setTitle(R.string.app_name);
		alert.setMessage("Do you want to load previous selected images?");
		alert.setPositiveButton("New", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				pendingActionId = R.id.btnCreateVideo;
				openImageSelection(view);
			}
		});
		alert.setNegativeButton("Old", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Old keeps the stored selection (no clearSelection) and, unlike New, silently
				// does nothing when there are no image folders.
				if (MyApplication.getInstance().getImageFolders().size() > 0) {
					MyApplication.isStoryMode = false;
					MyApplication.getInstance().setSelectedMusic(null);
					MyApplication.isEditMode = false;
					Intent intent = new Intent(LauncherActivity.this, ImageSelectionActivity.class);
					intent.putExtra("NEW_OR_OLD", "Old");

					ActivityUtils.startActivityFromView(view, intent);
				}
			}
		});
		alert.create().show();
	}

	@Override
	public void onBackPressed() {
		// The exit action is recorded before the ad is shown so onAdClosed can finish it; with no
		// loaded ad the exit screen opens at once, and super.onBackPressed is never called.
		pendingActionId = EXIT_ID;
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			openExitMoreApp();
		}

	}

	@Override
	public void onClick(final View view) {

		lastClickedView = view;
		switch (view.getId()) {
		case R.id.btnAppMore:
			openMoreApps();
			break;
		case R.id.btnPrivacy:
			openPrivacyPolicy();
			break;
		case R.id.btnLike:
		case R.id.btnRateUs:
			openStoreListing();
			break;
		case R.id.btnShare:
			shareApp();
			break;
		case R.id.btnCreateVideo:
			// Create, settings and album all need storage permissions; without them the permission
			// request is made and the tap has no other effect.
			if (AdBannerLoader.hasPermissions(this)) {

				// Re-running initSdksAndPrefs repeats the expired-file cleanup before the output
				// folder is listed, so deleted files no longer trigger the dialog.
				initSdksAndPrefs();

				// Any remaining output entry, .sel_img included, makes the New/Old dialog appear.
				File[] files = FileUtils.outputDir.listFiles();
				if (files != null && files.length != 0) {

					showLoadOptionsDialog(view);
				} else {
					// With no image folders, openImageSelection shows the no-images toast.
						pendingActionId = R.id.btnCreateVideo;
						openImageSelection(view);

				}

			} else {

				AdBannerLoader.requestPermissions(this);

			}
			break;
		case R.id.btnSettingVideo:
			if (AdBannerLoader.hasPermissions(this)) {
				pendingActionId = R.id.btnSettingVideo;
				// Settings is the only button action gated by the interstitial; onAdClosed opens
				// it after the ad.
				if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
				} else {
					openSettings();
				}

			} else {

				AdBannerLoader.requestPermissions(this);

			}
			break;
		case R.id.btnViewVideo:

			if (AdBannerLoader.hasPermissions(this)) {
				// The album opens straight away; its pending id has no case in onAdClosed.
				pendingActionId = R.id.btnViewVideo;
				openVideoAlbum(view);
			} else {

				AdBannerLoader.requestPermissions(this);

			}
			break;
		}

	}

	// ----------------------------------------------------------------------------------------
	// -
	// - Method is invoked every time launcher activity is launched.
	// - If a creation service is running, go straight to the progress screen.
	// - Init the ad SDKs.
	// - Check for all the required permissions.
	// - Cancel Service notification if running.
	// ----------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This SDK starts before the service check, so it also runs when the launcher forwards to
		// the progress screen.
		if (AdBannerLoader.isAdEnabled(this, false)) {
			gameadzonesdk.InitializeSDK(this, getString(R.string.fenronor_app_id));

		}
		// While a service runs, the launcher opens ProgressActivity with no transition and
		// finishes; returning skips layout, listeners and ads.
		if (isAnyServiceRunning()) {
			startActivity(new Intent(this, ProgressActivity.class));
			overridePendingTransition(0, 0);
			finish();
			return;
		}

		// Must come first: startLogoRotation, setupClickListeners and initAds all look up views
		// from this layout.
		setContentView(R.layout.activity_home_main);

		startLogoRotation();

		initPlaceholder();

		initSdksAndPrefs();
		setupClickListeners();

		initAds();
		c.j.a.a.a_2.a(getPackageName());
		c.j.a.a.a_2.a(this);


	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		
		// The font helper is applied to each top-level item and to the items of its submenu, one
		// level deep only.
		for(int i = 0; i<menu.size(); i++){
			 MenuItem mi = menu.getItem(i);
	      
			 SubMenu subMenu = mi.getSubMenu();
			 if (subMenu != null && subMenu.size() > 0) {
			  for (int j=0;j < subMenu.size();j++) {
			   MenuItem subMenuItem = subMenu.getItem(j);
			   
			   AdBannerLoader.applyMenuFont(getApplicationContext(), subMenuItem);
			  }
			 }
			AdBannerLoader.applyMenuFont(getApplicationContext(), mi);
			}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The menu path opens settings directly, without the interstitial used by the settings
		// button.
		if (id == R.id.action_settings) {
			
			openSettings();
			
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
		// Index 0 is read permission and index 1 is write permission.
		if (requestCode == AdBannerLoader.PERMISSION_REQUEST_CODE && grantResults.length > 0) {
			boolean readPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
			boolean writePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
			if (readPermission && writePermission) {

				MyApplication.getInstance().initImages();
			} else {

				// When the platform reports no rationale for either permission, as it does after a
				// denial with "don't ask again", the helper's rationale is shown; otherwise the
				// permissions are requested again.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
						&& !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					AdBannerLoader.showPermissionRationale(this);
				} else {
					AdBannerLoader.requestPermissions(this);
				}
			}
		}
	}

	// ----------------------------------------------------------------------------------------
	// -
	// - When the resume flag is set, restart if the permissions are granted,
	// otherwise ask for them again.
	// ----------------------------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();

		if (resumeFlag == 1) {
			// Cleared before the check, so each setting of the flag is handled on one resume only.
			resumeFlag = 0;
			if (AdBannerLoader.hasPermissions(this)) {
				// The image scan skipped at start runs now that permissions are held.
				MyApplication.getInstance().initImages();
			} else {
				AdBannerLoader.requestPermissions(this);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}
}
