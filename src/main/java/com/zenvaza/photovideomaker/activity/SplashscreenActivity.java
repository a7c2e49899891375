/*
 * Shows the splash layout with a spinning logo while an interstitial ad loads, then, after
 * splashDelay milliseconds, shows that ad if it is ready or else opens LauncherActivity. Closing
 * the ad also opens the launcher, so both paths end on the same screen. If a video or image
 * creation service is running, onCreate and onResume skip all of this and jump straight to
 * ProgressActivity. onCreate builds the push receiver before onResume registers it for two local
 * broadcast actions, and onPause unregisters it.
 */
package com.zenvaza.photovideomaker.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import app.locale.DebugLog;
import app.locale.PushRegistrar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.service.CreateVideoService;
import com.zenvaza.photovideomaker.service.ImageCreatorService;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

/**
 * Splash screen shown at start; opens the launcher after a delay,
 * showing an interstitial ad first when one is loaded.
 */

public class SplashscreenActivity extends AppCompatActivity {

    // Splash screen timer
    public static int	splashDelay	= 3000;
    /**
     * Created in setupInterstitialAd and null before that, which is why the timeout task checks
     * for null before asking if it is loaded.
     */
    public InterstitialAd		interstitialAd;

    /**
     * Built in startSplashTimer, registered in onResume and unregistered in onPause, so it must
     * exist before the first onResume.
     */
    public BroadcastReceiver pushReceiver;
    /**
     * Requests another ad on the existing interstitial, so setupInterstitialAd must have run
     * first; it is called after the shown ad is closed.
     */
    public final void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * The looked-up view is R.id.iv_whell, so this needs setContentView to have run, and INFINITE
     * repeat keeps the logo spinning until the activity leaves.
     */
    public void startLogoRotation() {
        Animation animation  = AnimationUtils.loadAnimation(this, R.anim.logo_whell_rotation);
        animation.setRepeatCount(Animation.INFINITE);
        ((ImageView)findViewById(R.id.iv_whell)).startAnimation(animation);
    }

    public final void setupInterstitialAd() {
        // Prepare the Interstitial Ad
        interstitialAd = new InterstitialAd(this);
        // Insert the ad unit ID
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        // Request ad
        AdRequest adRequest;
        // Debug builds register the test device id from resources, so ads on that device are
        // served as test ads.
        if (DebugLog.isDebug){
            adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_oppo171)).build();
        }else {
            adRequest = new AdRequest.Builder().build();
        }
        interstitialAd.loadAd(adRequest);

        // Prepare an Interstitial Ad Listener
        interstitialAd.setAdListener(new AdListener() {
            // Closing a shown ad is the only way from the ad to the launcher, so this listener
            // must stay in place for the splash to move on.
            @Override
            public void onAdClosed() {
                startActivity(new Intent(getApplicationContext(), LauncherActivity.class));
                finish();
                loadAdRequest();
            }
        });

    }

    // Runs once the splash delay is over: shows the ad if loaded, else opens the launcher.
    public class SplashTimeoutTask implements Runnable {

        /**
         * Posted by startSplashTimer through a Handler created on the main thread.
         */
        @Override
        public void run() {
            // Nothing to do once the user left or the splash redirected to the progress screen.
            if (isFinishing()) {
                // isFinishing is true once onCreate or onResume has redirected to
                // ProgressActivity, so the launcher is not opened on top of it.
                return;
            }
            // The Handler already runs this on the main thread, so runOnUiThread executes the body
            // at once.
            runOnUiThread(new Runnable() {
                public void run() {
                    pendingCode = 101;
                    // If the ad has not finished loading by the time the delay ends, the splash
                    // does not wait and goes straight to the launcher.
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }else {
                        startActivity(new Intent(getApplicationContext(), LauncherActivity.class));
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Copies the screen size held in MyApplication into the video size, builds the push receiver,
     * and schedules SplashTimeoutTask.
     */
    public final void startSplashTimer() {
        // Get the Window properties
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        MyApplication.videoWidth = MyApplication.screenWidth;
        MyApplication.videoHeight = MyApplication.screenHeight;

        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Only the two action names registered in onResume reach here; any other action is
                // ignored.
                if (intent.getAction().equals("registrationComplete")) {
                    DebugLog.log("tag", "Subscribe Call");
                } else if (intent.getAction().equals("pushNotification")) {
                    String message = intent.getStringExtra("message");
                    DebugLog.log("key", " " + message);
                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                }

            }
        };

        // Continue once the splash delay has passed.
        new Handler().postDelayed(new SplashTimeoutTask(), splashDelay);
    }

    /**
     * True when either creation service is running, so a pending video job takes the user to its
     * progress screen instead of the splash.
     */
    public final boolean isServiceRunning(){
        if(MyApplication.isServiceRunning(this, CreateVideoService.class) ||
                MyApplication.isServiceRunning(this, ImageCreatorService.class)) {
            return true;
        }else {
            return false;
        }
    }

    public int pendingCode;

    @java.lang.Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //check service is already running
        if(isServiceRunning()) {
            // With a job in progress the splash is skipped, with no transition animation, and the
            // return stops the layout, ad and timer from being set up.
            startActivity(new Intent(this, ProgressActivity.class));
            overridePendingTransition(0,0);
            finish();
            return;
        }
        // set layout
        setContentView(R.layout.splashscreen);

        // Must follow setContentView because it looks up the logo view.
        startLogoRotation();

        setupInterstitialAd();

        setupPlaceholder();

        // Must run in onCreate because it creates the pushReceiver that onResume registers.
        startSplashTimer();
    }

    public final void setupPlaceholder(){
    }

    @java.lang.Override
    public void onPause() {
        // Pairs with the two registrations in onResume, so the receiver is only active while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @java.lang.Override
    public void onResume() {
        super.onResume();
        try {
            // The same receiver is registered under two filters; onReceive tells the actions
            // apart.
            LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("registrationComplete"));
            LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
            // Any exception from registering or from PushRegistrar is printed, and the service
            // check below still runs.
            PushRegistrar.register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Re-checked on every resume, so a job started while the splash was in the background also
        // redirects to the progress screen.
        if(isServiceRunning()) {
            startActivity(new Intent(this, ProgressActivity.class));
            overridePendingTransition(0,0);
            finish();
        }
    }
}
