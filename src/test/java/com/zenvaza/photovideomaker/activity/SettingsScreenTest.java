/*
 * Robolectric tests for the settings screen and the language picker. Video quality is saved under
 * pref_key_video_quality as a list index, defaulting to 2. The tests check that the index drives
 * the label and the static MyApplication.VIDEO_WIDTH and VIDEO_HEIGHT, both when chosen and on a
 * fresh MyApplication.onCreate: 0 is 1080p at 1920×1080, 1 is 720p at 1280×720, 2 shows 480p, and
 * 3 is 360p at 640×360. A chosen language is saved under lang_position and applied through
 * LocaleHelper. Choosing one restarts at LauncherActivity, and the test catches that by turning
 * System.exit into an exception. The last test follows each settings row to the intent it sends.
 */
package com.zenvaza.photovideomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.Locale;

import app.locale.LocaleHelper;
import app.locale.PrefsManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Idles the main looper first, so work posted by a click has started its activity before the
     * oldest recorded intent is taken.
     */
    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Idles first so a dialog posted by the click is included, then returns the most recently
     * shown dialog.
     */
    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * performItemClick needs a row view, so one is built from the adapter; the index also serves
     * as the row id.
     */
    private static void choose(AlertDialog dialog, int index) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
    }

    private int quality() {
        // 2 is used when nothing is saved, which matches the 480p label a first start shows.
        return PrefsManager.getInstance(app).getInt("pref_key_video_quality", 2);
    }

    @Test
    public void choosingAQualityUpdatesTheLabelAndTheSize() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView label = settings.findViewById(R.id.tvResolution);
        assertEquals("480p", label.getText().toString());

        settings.findViewById(R.id.rlVideoQauality).performClick();
        AlertDialog list = dialog();
        // The list opens with the saved index checked; with nothing saved that is the default 2.
        assertEquals(2, list.getListView().getCheckedItemPosition());
        // Index 3, 360p, is saved at once and applied as 640 × 360.
        choose(list, 3);

        assertEquals(3, quality());
        assertEquals("360p", label.getText().toString());
        assertEquals(640, MyApplication.VIDEO_WIDTH);
        assertEquals(360, MyApplication.VIDEO_HEIGHT);
    }

    @Test
    public void highQualityAsksFirstAndSelectAnotherReopensTheList() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.rlVideoQauality).performClick();
        // Index 0, 1080p, is not saved on selection: a warning comes first and the stored value
        // stays 2.
        choose(dialog(), 0);
        AlertDialog warning = dialog();
        assertEquals(2, quality());
        assertEquals("Creating a video in 1080p takes longer and uses more memory and storage. It may fail on some devices.",
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());

        // The warning's negative button reopens the list, still checked at the saved index.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AlertDialog again = dialog();
        assertEquals(2, again.getListView().getCheckedItemPosition());

        choose(again, 1);
        // Choosing index 1 also opens a dialog; its positive button saves 1, and the label and
        // size follow once the looper runs.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, quality());
        assertEquals("720p", ((TextView) settings.findViewById(R.id.tvResolution)).getText().toString());
        assertEquals(1280, MyApplication.VIDEO_WIDTH);
        assertEquals(720, MyApplication.VIDEO_HEIGHT);
    }

    @Test
    public void savedQualityGivesTheSizeAtTheNextStart() {
        PrefsManager.getInstance(app).putInt("pref_key_video_quality", 0);
        // A second onCreate acts as the next start, reading the saved index and setting the static
        // size.
        MyApplication.getInstance().onCreate();
        assertEquals(1920, MyApplication.VIDEO_WIDTH);
        assertEquals(1080, MyApplication.VIDEO_HEIGHT);
    }

    @Test
    public void pickingALanguageSavesItAndRestartsAtHome() {
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView list = languages.findViewById(R.id.rvLanguages);
        // Position 2 in the list is French, and its row text includes the native name and a
        // trailing space.
        assertEquals("French ( Français ) ", ((TextView) list.findViewHolderForAdapterPosition(2).itemView).getText().toString());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();

        // The restart ends the process; the test keeps it alive to look at the result.
        SecurityManager before = System.getSecurityManager();
        // The restart calls System.exit. This manager allows every permission but turns exit into
        // a SecurityException, which is caught below so the test can inspect what happened before
        // it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Reached only if confirming returned without trying to exit.
            fail("the app should restart");
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally so later tests get the normal exit behaviour back.
            System.setSecurityManager(before);
        }
        assertEquals(2, PrefsManager.getInstance(app).getInt("lang_position", 0));
        assertEquals("fr", languages.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Intent restart = next();
        assertEquals(LauncherActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task, so the launcher begins a fresh one.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The restarted home screen shows the app's own words in French.
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class, restart).setup().get();
        // Building the launcher from the restart intent shows the saved French applies to the
        // app's own strings.
        assertEquals("Créer une vidéo", ((TextView) home.findViewById(R.id.btnCreateVideo)).getText().toString());
    }

    @Test
    public void savedLanguageIsAppliedAtTheNextStart() {
        SettingsActivity first = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Saves German through LocaleHelper from the first screen.
        LocaleHelper.setLocale(first, "de");
        // The next start begins in the system language.
        Configuration system = new Configuration(app.getResources().getConfiguration());
        // Switches the application's configuration back to English, so the next checks prove the
        // saved language is reapplied rather than left over.
        system.setLocale(Locale.ENGLISH);
        app.getResources().updateConfiguration(system, app.getResources().getDisplayMetrics());

        MyApplication.getInstance().onCreate();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("de", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Both the application resources and a newly built activity report German.
        assertEquals("de", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void linksAndVersionLabel() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Two spaces sit between the label and the version name.
        assertEquals("App Version  1.0", ((TextView) settings.findViewById(R.id.tvAppVersiion)).getText().toString());
        settings.findViewById(R.id.rlFeedback).performClick();
        // Feedback is sent through a chooser; the actual send intent is its EXTRA_INTENT.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.mail_feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("MODEL : "));
        settings.findViewById(R.id.rlShareApp).performClick();
        assertTrue(next().getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
        settings.findViewById(R.id.rlRateUs).performClick();
        // Rate Us and Like Us both open the store page for this package.
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
        settings.findViewById(R.id.rlLikeUs).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
        settings.findViewById(R.id.rlMoreFreeApp).performClick();
        assertEquals(MoreAppActivity.class.getName(), next().getComponent().getClassName());
        settings.findViewById(R.id.rlLanguage).performClick();
        assertEquals(LanguageActivity.class.getName(), next().getComponent().getClassName());

        // Back from settings opens the home screen and finishes.
        settings.onBackPressed();
        assertEquals(LauncherActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
