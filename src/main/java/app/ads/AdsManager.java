package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

/**
 * Shows an interstitial when one is ready. The listener's onComplete runs when the ad closes, or
 * at once when no ad is ready (one is then loaded for the next time).
 */
public class AdsManager {

    private static InterstitialAd interstitialAd;
    private static AdsOpenListener adsOpenListener;

    public interface AdsOpenListener {
        void onComplete();
    }

    public static void setAdsOpenListerner(AdsOpenListener listener) {
        adsOpenListener = listener;
    }

    public static void showAd(Activity activity) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return;
        }
        // No ad is ready: start loading one for the next call and let the caller go on at once.
        loadAd(activity);
        complete();
    }

    private static void loadAd(Activity activity) {
        // The ad lives in a static field, so it is given the application context rather than the
        // activity.
        interstitialAd = new InterstitialAd(activity.getApplicationContext());
        interstitialAd.setAdUnitId(activity.getString(R.string.admob_inter));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Cleared before complete() so the next showAd loads a fresh ad rather than
                // calling show() on the one that just closed.
                interstitialAd = null;
                complete();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private static void complete() {
        if (adsOpenListener != null)
            adsOpenListener.onComplete();
    }
}
