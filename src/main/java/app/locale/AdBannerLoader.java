/*
 * Gathers helpers used across the app's screens. It loads a banner into a layout container that
 * shows only once an ad arrives, and reads connectivity to decide whether ads are on. It checks
 * and requests the two storage permissions and sends the user to settings after a refusal. It
 * applies one cached asset font to text views, radio buttons and menu titles, and slides bottom
 * panels in and out with a short translate animation. The static fields hold state that other
 * screens read and write, and loadBanner is the only instance method.
 */
package app.locale;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.activity.LauncherActivity;

/**
 * Banner ads, the storage permission gate, connectivity, the app font and the bottom panels.
 */
public class AdBannerLoader {

    /** Request code of the storage permission request, read by LauncherActivity. */
    public static final int PERMISSION_REQUEST_CODE = 222;

    // Read first, then write: LauncherActivity reads the results in this order.
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String FONT_PATH = "fonts/font1.ttf";
    /**
     * Loaded on first use by getTypeface, then shared by every styling method for the life of the
     * process.
     */
    private static Typeface typeface;

    public static boolean adsReady;
    public static int languagePosition;
    // Cleared by the progress screen when the video is done.
    public static boolean canNavigate = true;

    /** Puts a banner into the container (or loads the container itself when it is an AdView). */
    public void loadBanner(Activity activity, int containerId) {
        // A missing container id returns without doing anything, so screens without a banner slot
        // may still call this.
        final ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        if (container == null) {
            return;
        }
        AdView adView;
        // An AdView declared in the layout is loaded as it stands; any other ViewGroup gets a new
        // BANNER-sized AdView with the admob_banner unit.
        if (container instanceof AdView) {
            adView = (AdView) container;
        } else {
            adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(activity.getString(R.string.admob_banner));
            // Clearing the container first means a second call replaces the earlier banner instead
            // of stacking another one beside it.
            container.removeAllViews();
            container.addView(adView);
        }
        // Visibility follows the result: the container appears only once an ad has loaded and
        // collapses on failure, so a failed request leaves no blank strip. Until either callback
        // fires, the container keeps the visibility its layout gave it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                container.setVisibility(View.GONE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Ads are shown while the device is online; defaultValue when connectivity can't be read. */
    public static boolean isAdEnabled(Context context, boolean defaultValue) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // defaultValue is returned only when the service is missing; otherwise the answer is
        // whatever isConnected reports.
        if (manager == null) {
            return defaultValue;
        }
        return isConnected(context);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives a null info, and so false.
        return info != null && info.isConnected();
    }

    public static boolean hasPermissions(Activity activity) {
        // Both permissions must be granted; the first missing one ends the check with false.
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity) {
        // The answer arrives in the activity's onRequestPermissionsResult with
        // PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }

    /**
     * Shown after "don't ask again": explains the need and opens the app's settings page; the
     * launcher checks again when it resumes.
     */
    public static void showPermissionRationale(final Activity activity) {
        // The dialog is not cancelable, so it closes only through one of its two buttons; cancel
        // just dismisses it.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_required)
                .setMessage(R.string.permission_rationale)
                .setCancelable(false)
                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Set before leaving for the settings screen, so the flag is already in
                        // place by the time the launcher resumes.
                        LauncherActivity.resumeFlag = 1;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static Typeface getTypeface(Context context) {
        // Created from the assets of the first context passed in; later calls reuse it whatever
        // context they get.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
        }
        return typeface;
    }

    public static void styleTextView(Activity activity, TextView textView) {
        textView.setTypeface(getTypeface(activity));
    }

    public static void styleTextById(Activity activity, int viewId) {
        styleTextView(activity, (TextView) activity.findViewById(viewId));
    }

    public static void styleRadioButton(Activity activity, AppCompatRadioButton button) {
        button.setTypeface(getTypeface(activity));
    }

    public static void applyMenuFont(Context context, MenuItem item) {
        SpannableString title = new SpannableString(item.getTitle());
        // The span covers the whole title, from 0 to its length.
        title.setSpan(new TypefaceSpan(getTypeface(context)), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(title);
    }

    /** Slides the panel down and hides it. */
    public static void collapseSheet(FragmentActivity activity, View sheet) {
        // Moves the drawing from its place down by its own height over 300 ms; only the rendering
        // moves, not the layout position.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, sheet.getHeight());
        animation.setDuration(300);
        sheet.startAnimation(animation);
        sheet.setVisibility(View.GONE);
    }

    /** Shows the panel, sliding it up. */
    public static void expandSheet(FragmentActivity activity, View sheet) {
        // Made visible before animating. The offset uses the height from the last layout, so a
        // sheet that was never laid out has height 0 and appears without sliding.
        sheet.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0, 0, sheet.getHeight(), 0);
        animation.setDuration(300);
        sheet.startAnimation(animation);
    }

    /** Places the hidden panel at the bottom of layout, ready to slide up. */
    public static void collapseSheetFrom(RelativeLayout layout, FragmentActivity activity, View sheet) {
        sheet.setVisibility(View.GONE);
        // The bottom rule is added only when the sheet sits directly in layout with RelativeLayout
        // params; otherwise the sheet is just hidden.
        if (sheet.getLayoutParams() instanceof RelativeLayout.LayoutParams && sheet.getParent() == layout) {
            ((RelativeLayout.LayoutParams) sheet.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
    }
}
