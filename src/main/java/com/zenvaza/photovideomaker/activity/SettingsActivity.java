/*
 * Settings screen that lets the user pick the export video quality, open the language screen, and
 * reach the feedback, rating, sharing and more-apps actions. onCreate binds the views first, then
 * fills the toolbar and labels, wires the listeners and loads the banner; the binding has to come
 * first because the later steps read the fields it sets. The quality and language rows go through
 * changeSettingsWithId, and the other rows go through onClick. A quality pick is stored as an
 * index under "pref_key_video_quality" (default 2). Each save rereads that index to refresh the
 * shown label and the static MyApplication.VIDEO_WIDTH and VIDEO_HEIGHT.
 */
package com.zenvaza.photovideomaker.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.locale.AdBannerLoader;
import app.locale.PrefsManager;

import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.view.CheckableRelativeLayout;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import java.util.regex.Pattern;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    public CheckableRelativeLayout languageLayout;
    public CheckableRelativeLayout videoQualityLayout;
    /**
     * Used only by the quality and language rows; the other rows use this activity's own onClick.
     */
    public View.OnClickListener itemClickListener;
    public Toolbar toolbar;
    public TextView resolutionText;

    public final void setupAdBanner() {
        AdBannerLoader adBannerLoader = new AdBannerLoader();
        adBannerLoader.loadBanner(this, R.id.adView);
    }

    public final void openMoreApps() {
        startActivity(new Intent(this, MoreAppActivity.class));
    }

    public final void openRateUs() {
        // Tries the market: scheme first, so an installed store app opens the listing directly.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app handles the market scheme: open the store page in the browser.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public final void sendFeedback() {
        // The mail body lists the OS release, incremental build, SDK level, manufacturer, model
        // and product, one per line, so each report carries the device details without the user
        // typing them.
        String deviceInfo = "VERSION.RELEASE : " + Build.VERSION.RELEASE + "\nVERSION.INCREMENTAL : " + Build.VERSION.INCREMENTAL + "\nVERSION.SDK.NUMBER : " + Build.VERSION.SDK_INT + "\nMANUFACTURER : " + Build.MANUFACTURER + "\nMODEL : " + Build.MODEL + "\nPRODUCT : " + Build.PRODUCT;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/html");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{getString(R.string.mail_feedback_email)});
        intent.putExtra("android.intent.extra.SUBJECT", getString(R.string.mail_feedback_subject));
        intent.putExtra("android.intent.extra.TEXT", deviceInfo);
        // Wrapping the intent in a chooser lets the user pick the mail app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.title_send_feedback)));
    }

    public final void updateQualityLabel() {
        String[] stringArray = getResources().getStringArray(R.array.video_resolution);
        // The stored index selects an entry of video_resolution, so it must stay within that
        // array's bounds. With nothing stored, the entry at index 2 is shown.
        int quality = PrefsManager.getInstance(getApplicationContext()).getInt("pref_key_video_quality", 2);
        this.resolutionText.setText(stringArray[quality]);
    }

    public final void saveResolutionSize() {
        // video_height_width is read with the same index as video_resolution, so the two arrays
        // have to list the qualities in the same order.
        String size = getResources().getStringArray(R.array.video_height_width)[PrefsManager.getInstance(getApplicationContext()).getInt("pref_key_video_quality", 2)];
        // Each entry is split on a literal asterisk; Pattern.quote is needed because a bare * is a
        // regex quantifier and split would throw. An entry such as "1280*720" gives width 1280 and
        // height 720, and a non-numeric part throws NumberFormatException.
        MyApplication.VIDEO_WIDTH = Integer.parseInt(size.split(Pattern.quote("*"))[0]);
        MyApplication.VIDEO_HEIGHT = Integer.parseInt(size.split(Pattern.quote("*"))[1]);
    }

    public final void bindViews() {
        // Must run before setupToolbar and setupClickListeners, which use these fields.
        toolbar = findViewById(R.id.toolbar);
        languageLayout = findViewById(R.id.rlLanguage);
        videoQualityLayout = findViewById(R.id.rlVideoQauality);
        resolutionText = findViewById(R.id.tvResolution);
    }

    public final void setupToolbar() {
        setSupportActionBar(this.toolbar);
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        // The built-in title is hidden, so only the custom toolbar_title view shows the screen
        // name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        textView.setText(getString(R.string.settings));
        AdBannerLoader.styleTextView(this, textView);
        PrefsManager.getInstance(this);
        // Shows the saved quality on its row as soon as the screen opens.
        updateQualityLabel();
        AdBannerLoader.styleTextView(this, (TextView) findViewById(R.id.tvGeneral));
        AdBannerLoader.styleTextById(this, R.id.tvVideoQuality);
        AdBannerLoader.styleTextById(this, R.id.tvLanguage);
        AdBannerLoader.styleTextById(this, R.id.tvOther);
        AdBannerLoader.styleTextById(this, R.id.tvLikeus);
        AdBannerLoader.styleTextById(this, R.id.tvRateus);
        AdBannerLoader.styleTextById(this, R.id.tvFeedback);
        AdBannerLoader.styleTextById(this, R.id.tvShareApp);
        AdBannerLoader.styleTextById(this, R.id.tvAppVersiion);
        // Stays null if the lookup fails, and the concatenation below then prints it as "null".
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView versionText = findViewById(R.id.tvAppVersiion);
        AdBannerLoader.styleTextById(this, R.id.tvAppVersiion);
        versionText.setText("App Version  " + versionName);
    }

    public final void setupClickListeners() {
        // The quality and language rows share one listener that forwards the tapped view to
        // changeSettingsWithId.
        this.itemClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                SettingsActivity.this.changeSettingsWithId(view);
            }
        };
        this.languageLayout.setOnClickListener(this.itemClickListener);
        this.videoQualityLayout.setOnClickListener(this.itemClickListener);
        // The remaining rows are handled by this activity's own onClick.
        findViewById(R.id.rlFeedback).setOnClickListener(this);
        findViewById(R.id.rlRateUs).setOnClickListener(this);
        findViewById(R.id.rlLikeUs).setOnClickListener(this);
        findViewById(R.id.rlShareApp).setOnClickListener(this);
        findViewById(R.id.rlMoreFreeApp).setOnClickListener(this);
    }

    /**
     * Opens a single-choice list with checkedItem pre-selected. Because the dialog is not
     * cancelable, back presses and outside taps are ignored, and it closes only through Cancel or
     * a pick.
     */
    public final void showQualityDialog(final String[] items, final String title, final String prefKey, final int checkedItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppAlertDialogVideoQuality);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // The first two entries need a confirmation before they are saved
                if (which == 0 || which == 1) {
                    SettingsActivity.this.showWarningDialog(items, title, prefKey, checkedItem, which);
                } else {
                    // Any other index is saved at once. For example, picking index 3 stores 3, and
                    // then the label and the static size are refreshed from the stored value. The
                    // refresh always reads "pref_key_video_quality", so it reflects the pick only
                    // when prefKey is that key, as it is for every caller here.
                    PrefsManager.getInstance(SettingsActivity.this).putInt(prefKey, which);
                    SettingsActivity.this.updateQualityLabel();
                    SettingsActivity.this.saveResolutionSize();
                }
                // The list closes in both branches; the warning, when there is one, is a new
                // dialog.
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Warns before saving index 0 or 1, naming the chosen entry between the two warning strings.
     */
    public final void showWarningDialog(final String[] items, final String title, final String prefKey, int checkedItem, final int selectedItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppAlertDialog);
        builder.setTitle(R.string.warnning_);
        builder.setMessage(getString(R.string.quality_warning_start) + items[selectedItem] + getString(R.string.quality_warning_end));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // Only Proceed stores selectedItem; leaving by any other way keeps the old value.
                PrefsManager.getInstance(SettingsActivity.this).putInt(prefKey, selectedItem);
                SettingsActivity.this.updateQualityLabel();
                SettingsActivity.this.saveResolutionSize();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.select_another), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                String[] stringArray = SettingsActivity.this.getResources().getStringArray(R.array.video_resolution);
                PrefsManager.getInstance(SettingsActivity.this.getApplicationContext()).getInt("pref_key_video_quality", 2);
                // Nothing was saved, so the list reopens with the still-stored index checked and
                // the user can pick again.
                SettingsActivity.this.showQualityDialog(stringArray, SettingsActivity.this.getString(R.string.video_quality), "pref_key_video_quality", PrefsManager.getInstance(SettingsActivity.this.getApplicationContext()).getInt("pref_key_video_quality", 2));
            }
        });
        builder.create().show();
    }

    /**
     * Dispatches the two rows that share itemClickListener; any other id is ignored.
     */
    public void changeSettingsWithId(View view) {
        if (view.getId() == R.id.rlVideoQauality) {
            String[] stringArray = getResources().getStringArray(R.array.video_resolution);
            PrefsManager.getInstance(getApplicationContext()).getInt("pref_key_video_quality", 2);
            showQualityDialog(stringArray, getString(R.string.video_quality), "pref_key_video_quality", PrefsManager.getInstance(getApplicationContext()).getInt("pref_key_video_quality", 2));
        } else if (view.getId() == R.id.rlLanguage) {
            startActivity(new Intent(this, LanguageActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The keep-screen-on flag is cleared when leaving this screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // super.onBackPressed finishes this activity, and the launcher is then started explicitly,
        // so back leads there rather than to whatever screen was below.
        super.onBackPressed();
        startActivity(new Intent(this, LauncherActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Nested negative tests: feedback goes to sendFeedback, more-apps to openMoreApps, and
        // share to a plain-text share intent. Like-us and rate-us fall through to openRateUs, and
        // any other id returns.
        if (id != R.id.rlFeedback) {
            if (id != R.id.rlLikeUs) {
                if (id != R.id.rlMoreFreeApp) {
                    if (id == R.id.rlShareApp) {
                        Intent intent = new Intent("android.intent.action.SEND");
                        // The share text embeds the store link built from this app's package name.
                        intent.putExtra("android.intent.extra.TEXT", "Get free App  " + getString(R.string.app_full_name) + "Try it Now : https://play.google.com/store/apps/details?id=" + getPackageName());
                        intent.setType("text/plain");
                        startActivity(intent);
                        return;
                    }
                    if (id != R.id.rlRateUs) {
                        return;
                    }
                } else {
                    openMoreApps();
                    return;
                }
            }
            // "Like us" and "Rate us" both open the store page
            openRateUs();
        } else {
            sendFeedback();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        // Views are bound before the toolbar and listener setup read them.
        bindViews();
        setupToolbar();
        setupClickListeners();
        setupAdBanner();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home runs the same back path as the system back button, and the superclass result is
        // still returned.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
