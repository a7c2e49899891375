/*
 * Shows the progress of a video being built and then hands the finished file to a player. The
 * activity registers itself with the shared application as a TextStyleListener in onResume and
 * unregisters in onStop, so it only gets progress and completion callbacks while it is visible.
 * Frame progress and video progress arrive off the UI thread, are posted to it, and are mapped
 * into one 0–100 percent shown by animateProgress. On completion, the working folder is renamed,
 * and an interstitial is shown if loaded; otherwise the player opens at once.
 */
package com.zenvaza.photovideomaker.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.dinus.com.loadingdrawable.LoadingView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import app.text.TextStyleListener;
import app.locale.ActivityUtils;
import app.locale.AdBannerLoader;
import app.locale.DebugLog;
import app.locale.FileUtils;

import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.service.CreateVideoService;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import java.io.File;

public class ProgressActivity extends androidx.appcompat.app.AppCompatActivity implements TextStyleListener {
    public MyApplication application;
    public InterstitialAd interstitialAd;
    public TextView progressText;
    /**
     * Output path saved by onVideoCreated so openPlayer can still use it after the interstitial
     * closes.
     */
    public String videoPath;
    /**
     * Target of the previous animation, used as the start value of the next one.
     */
    public float lastProgress = 0.0f;
    public boolean animationIdle = true;
    public final float[] startValues = new float[3];
    public final float[] endValues = new float[3];
    public final float[] currentValues = new float[3];
    /**
     * Set to 101 once the video is ready; the interstitial close handler only opens the player
     * when it holds that value.
     */
    public int pendingAction;

    /**
     * Left empty so the back key cannot leave while the video is being built.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        // Keeps the screen awake while the video is built.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.application = MyApplication.getInstance();
        // With no connection, notifications are cleared and the launcher is started instead of the
        // progress screen, which closes.
        if (AdBannerLoader.isConnected(this)) {
            initViews();
            setupLoadingViews();
            setupPlaceholder();
            startLogoSpin();
            setupAds();
            return;
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Intent intent = new Intent(this, LauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onVideoCreated(String videoPath) {
        // With this false, any later onResume sends the user to VideoAlbumActivity instead of
        // staying here.
        AdBannerLoader.canNavigate = false;
        // For "/dir/clip_1.mp4" this gives "clip_1.mp4", and the next line gives "clip_1". The
        // name must contain a dot, or the substring call throws.
        String videoOutputName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
        String hiddenName = videoOutputName.substring(0, videoOutputName.indexOf("."));
        File file = FileUtils.getWorkingDir();
        // Parent folder path of the working directory, cut at its last slash, so the rename keeps
        // the folder in place.
        String workingDirParentPath = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("/"));
        // Rename to a dot-prefixed (hidden) name taken from the video file name
        file.renameTo(new File(workingDirParentPath + "/", "." + hiddenName));
        this.videoPath = videoPath;
        this.pendingAction = 101;
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        } else {
            openPlayer();
        }
        // Goes through the superclass, because this class's own onBackPressed ignores the key;
        // this closes the activity after the player or ad is started.
        super.onBackPressed();
    }

    public final void openPlayer() {
        Intent playerIntent = new Intent(this, SimpleMediaPlayerActivity.class);
        playerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        playerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        playerIntent.putExtra(Intent.EXTRA_TEXT, this.videoPath);
        playerIntent.putExtra("KEY", "FromProgress");
        this.application.playerRequested = true;
        ActivityUtils.startActivityFromView(this.progressText, playerIntent);
    }

    public final void setupAds() {
        new AdBannerLoader().loadBanner(this, R.id.adView);
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        AdRequest.Builder adb = new AdRequest.Builder();
        // Debug builds register a test device so test ads are served.
        if (DebugLog.isDebug) {
            adb.addTestDevice(getString(R.string.test_device_oppo171));
        }
        AdRequest adRequest = adb.build();
        this.interstitialAd.loadAd(adRequest);
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Any other close, before the video is done, only reloads the ad.
                if (ProgressActivity.this.pendingAction == 101) {
                    ProgressActivity.this.openPlayer();
                }
                // An interstitial can be shown once, so a fresh one is requested after each close.
                ProgressActivity.this.requestInterstitial();
            }
        });
    }

    public final void requestInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);
    }

    public void startLogoSpin() {
        Animation circleAnimation = AnimationUtils.loadAnimation(this, R.anim.logo_whell_rotation);
        // Overrides the resource's repeat count so the logo spins until the activity goes away.
        circleAnimation.setRepeatCount(Animation.INFINITE);
        ImageView logoWheel = findViewById(R.id.iv_whell);
        logoWheel.startAnimation(circleAnimation);
    }

    public final void initViews() {
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in_zoom_out);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in_zoom_out);
        this.progressText = (TextView) findViewById(R.id.tvProgress);
    }

    public final void setupLoadingViews() {
        LoadingView loadingView = (LoadingView) findViewById(R.id.gear_view);
        loadingView.setColorFilter(getResources().getColor(R.color.app_theme_color));
        AdBannerLoader.styleTextById(this, R.id.tvFirst);
        AdBannerLoader.styleTextById(this, R.id.tvSecound);
        AdBannerLoader.styleTextById(this, R.id.tvText);
    }

    public final void setupPlaceholder() {
    }

    @Override
    public void onFrameProgress(final float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Frame extraction fills the first quarter of the bar: frame progress 40 becomes
                // 10.
                ProgressActivity.this.animateProgress((progress * 25.0f) / 100.0f);
            }
        });
    }

    @Override
    public void onVideoProgress(final float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Video encoding fills the remaining three quarters: video progress 40 becomes 30
                // + 25 = 55.
                ProgressActivity.this.animateProgress(((progress * 75.0f) / 100.0f) + 25.0f);
            }
        });
    }

    /**
     * Each call animates from the last value to the new one; a later call's animation ends last,
     * so the bar ends on the latest value (100 % included).
     */
    public final synchronized void animateProgress(float progress) {
        if (this.animationIdle) {
            ValueAnimator animator = ValueAnimator.ofFloat(this.lastProgress, progress);
            animator.setDuration(300L);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each currentValues entry moves from startValues to endValues in step with
                    // the animated percent divided by 100. At 50 it sits halfway.
                    ProgressActivity.this.currentValues[0] = ProgressActivity.this.startValues[0] + (((ProgressActivity.this.endValues[0] - ProgressActivity.this.startValues[0]) * ((Float) animation.getAnimatedValue()).floatValue()) / 100.0f);
                    ProgressActivity.this.currentValues[1] = ProgressActivity.this.startValues[1] + (((ProgressActivity.this.endValues[1] - ProgressActivity.this.startValues[1]) * ((Float) animation.getAnimatedValue()).floatValue()) / 100.0f);
                    ProgressActivity.this.currentValues[2] = ProgressActivity.this.startValues[2] + (((ProgressActivity.this.endValues[2] - ProgressActivity.this.startValues[2]) * ((Float) animation.getAnimatedValue()).floatValue()) / 100.0f);
                    float percent = ((Float) animation.getAnimatedValue()).floatValue();
                    // Zero-padded to five characters with two decimals, so 7.5 is shown as "
                    // 07.50%".
                    ProgressActivity.this.progressText.setText(String.format(" %05.2f%%", Float.valueOf(percent)));
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ProgressActivity.this.animationIdle = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    ProgressActivity.this.animationIdle = true;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
            // Recorded as soon as the animator starts, not when it ends, so the next call starts
            // from this target.
            this.lastProgress = progress;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Progress callbacks reach this activity only while it is registered as the listener.
        this.application.setTextStyleListener(this);
        if (!AdBannerLoader.canNavigate) {
            Intent intent = new Intent(this, VideoAlbumActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistered so callbacks stop arriving while the activity is not visible.
        this.application.setTextStyleListener(null);
        // If the service is still building the video, this screen is closed rather than left in
        // the background.
        if (MyApplication.isServiceRunning(this, CreateVideoService.class)) {
            finish();
        }
    }
}
