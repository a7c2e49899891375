/*
 * Drives the splash, LauncherActivity, MoreAppActivity and ExitMoreAppActivity under Robolectric,
 * with native graphics and a registered media provider. Each test checks which activity, dialog,
 * toast or preference a user step leads to. The helpers grant storage permissions, write camera
 * photos and build date-stamped names for the cleanup. next idles the main looper and then takes
 * the next started intent, which is null when nothing was started.
 */
package com.zenvaza.photovideomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.providers.media.MediaProvider;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.service.CreateVideoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.locale.FileUtils;
import app.locale.PrefsManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    /**
     * The application context, used for strings, the package name and system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
    }

    /**
     * Without this, LauncherActivity asks for permissions instead of scanning.
     */
    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Writes a 40 by 30 red JPEG into DCIM/Camera, so a scan finds a single Camera album.
     */
    private static void photo(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFFFF0000);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /**
     * Idling first lets posted starts happen before the intent is read; a null result means
     * nothing was started.
     */
    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Uses the MMddyyyy form the cleanup expects; daysAgo(8) names the day eight calendar days
     * back.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("MMddyyyy", Locale.getDefault()).format(c.getTime());
    }

    @Test
    public void splashGoesToProgressWhileARenderRuns() {
        // A running CreateVideoService entry makes the splash see that a render is in progress.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, CreateVideoService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));

        // The splash finishes in onCreate, so Android runs none of its later steps.
        Robolectric.buildActivity(SplashscreenActivity.class).create();

        assertEquals(ProgressActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void pushRegistrationIsAcknowledgedAndMessagesAreToasted() {
        // A one-element array lets the anonymous receiver record the call.
        final boolean[] acknowledged = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                acknowledged[0] = true;
            }
        }, new IntentFilter("registrationComplete"));
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(acknowledged[0]);

        // The message extra shows up in the toast after the "Push notification: " prefix.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("pushNotification").putExtra("message", "hello"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Push notification: hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPermissionShowsTheRationaleAndResumeScansAgain() throws Exception {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity home = controller.get();
        // Request code 222 asks for read and then write storage access, in that order.
        assertEquals(222, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[1]);
        // Drains any start that setup produced, so the next check sees only the click's result.
        next();

        // Create is gated: it asks again instead of opening anything.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.btnCreateVideo).performClick();
        assertEquals(null, next());

        // Refused with "don't ask again": the rationale leads to the app's settings page.
        home.onRequestPermissionsResult(222, shadowOf(home).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(1, LauncherActivity.resumeFlag);

        // Granted in the settings page: back on the home screen the photos are scanned.
        photo("a.jpg");
        grant();
        // A resume with resumeFlag at 1 scans again and puts the flag back to 0; the one photo
        // gives one album.
        controller.pause().resume();
        assertEquals(0, LauncherActivity.resumeFlag);
        assertEquals(1, MyApplication.getInstance().getImageFolders().size());
    }

    @Test
    public void createOpensThePickerWithPhotosAndToastsWithout() throws Exception {
        grant();
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // With no photos on the device, a toast is shown and nothing is started.
        home.findViewById(R.id.btnCreateVideo).performClick();
        assertEquals(app.getString(R.string.no_images_found_in_device_please_add_images_in_sdcard), ShadowToast.getTextOfLatestToast());

        photo("a.jpg");
        photo("b.jpg");
        home.findViewById(R.id.btnCreateVideo).performClick();
        Intent picker = next();
        assertEquals(ImageSelectionActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("New", picker.getStringExtra("NEW_OR_OLD"));

        // With something saved in the video folder, New/Old is asked first.
        new File(FileUtils.outputDir, "movie.mp4").createNewFile();
        home.findViewById(R.id.btnCreateVideo).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("Old", next().getStringExtra("NEW_OR_OLD"));
    }

    @Test
    public void homeButtonsFireTheirIntents() {
        grant();
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        next();
        home.findViewById(R.id.btnViewVideo).performClick();
        assertEquals(VideoAlbumActivity.class.getName(), next().getComponent().getClassName());
        home.findViewById(R.id.btnShare).performClick();
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
        home.findViewById(R.id.btnPrivacy).performClick();
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        home.findViewById(R.id.btnRateUs).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
        home.findViewById(R.id.btnLike).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
        home.findViewById(R.id.btnAppMore).performClick();
        assertEquals(MoreAppActivity.class.getName(), next().getComponent().getClassName());
        // The settings menu item also finishes the home screen.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingsButtonAndBackLeaveTheHomeScreen() {
        grant();
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        next();
        home.findViewById(R.id.btnSettingVideo).performClick();
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());

        // A second home screen is used because the first one has already left.
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        next();
        again.onBackPressed();
        assertEquals(ExitMoreAppActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void cleanUpDeletesDatedEntriesOlderThanSevenDays() throws Exception {
        FileUtils.outputDir.mkdirs();
        // Eight days back is removed even as a folder with a file inside; exactly seven days back
        // is kept.
        File old = new File(FileUtils.outputDir, "project__" + daysAgo(8));
        File week = new File(FileUtils.outputDir, "project__" + daysAgo(7));
        File fresh = new File(FileUtils.outputDir, "video__" + daysAgo(1) + ".mp4");
        File plain = new File(FileUtils.outputDir, "movie.mp4");
        // Undated names, and the dot-named selection folder, must survive the cleanup.
        File selection = new File(FileUtils.outputDir, ".sel_img");
        old.mkdirs();
        new File(old, "1.jpg").createNewFile();
        week.mkdirs();
        fresh.createNewFile();
        plain.createNewFile();
        selection.mkdirs();

        grant();
        // The cleanup runs as part of the home screen's setup.
        Robolectric.buildActivity(LauncherActivity.class).setup();

        assertFalse(old.exists());
        assertTrue(week.exists() && fresh.exists() && plain.exists() && selection.exists());
    }

    @Test
    public void frameLockDefaultsAreWrittenOnce() {
        grant();
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        PrefsManager prefs = PrefsManager.getInstance(app);
        ArrayList<String> frames = prefs.getStringList("pref_key_frame_lock");
        // The first start writes 21 "unlock" entries.
        assertEquals(21, frames.size());
        assertEquals(Collections.nCopies(21, "unlock"), frames);

        frames.set(0, "lock");
        prefs.putStringList("pref_key_frame_lock", frames);
        // Running the setup again must not overwrite a list that already exists, so the changed
        // first entry stays "lock".
        home.initSdksAndPrefs();
        assertEquals("lock", prefs.getStringList("pref_key_frame_lock").get(0));
    }

    @Test
    public void moreAppsSaysNothingLoadedAndExitLeavesOrGoesHome() {
        MoreAppActivity more = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        // With nothing loaded, the more-apps screen shows the not-loaded status text.
        assertEquals(app.getString(R.string.more_apps_not_loaded), ((TextView) more.findViewById(R.id.tvMoreAppStatus)).getText().toString());

        ExitMoreAppActivity exit = Robolectric.buildActivity(ExitMoreAppActivity.class).setup().get();
        // Back home starts LauncherActivity and finishes the exit screen; Exit only finishes it.
        exit.findViewById(R.id.btnBackHome).performClick();
        assertEquals(LauncherActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(exit.isFinishing());

        ExitMoreAppActivity leave = Robolectric.buildActivity(ExitMoreAppActivity.class).setup().get();
        leave.findViewById(R.id.btnExitApp).performClick();
        assertTrue(leave.isFinishing());
    }
}
