/*
 * Loads an AppLovin banner on the current activity's UI thread and, when it is received, puts it
 * into the shared FenroNorBanner container, notifies the listener and reports the height. A
 * failure either moves to the next network when mediation is on or notifies the listener. The
 * static BannerAppLovin holds the latest view so that applovinRemove can detach it.
 */
package com.fenronor.sdk;

import android.util.Log;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

import static com.fenronor.sdk.FenroNorBanner.BannerAdNetwork;
import static com.fenronor.sdk.FenroNorBanner.BannerListener;
import static com.fenronor.sdk.FenroNorBanner.bannerMediation;
import static com.fenronor.sdk.FenroNorBanner.bannerview;
import static com.fenronor.sdk.FenroNorBanner.nextBanner;
import static com.fenronor.sdk.FenroNorBanner.removeOldbanner;
import static com.fenronor.sdk.FenroNorBanner.reportBannerHeight;
import static com.fenronor.sdk.gameadzonesdk.Get_Current_Activity;

public class GAZApplovinBanner {


    public GAZApplovinBanner() {
    }

    public static AppLovinAdView BannerAppLovin;


    public static void applovinBannerRequest() {
        Log.v("FenroNorBanner", "Applovin Banner Request");
        Get_Current_Activity.runOnUiThread(new Runnable() {
            public void run() {

                // Takes no zone or unit id, unlike the AppLovin interstitial request.
                BannerAppLovin = new AppLovinAdView(AppLovinAdSize.BANNER, Get_Current_Activity);
                BannerAppLovin.loadNextAd();
                BannerAppLovin.setAdLoadListener(new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd ad) {
                        Log.v("FenroNorBanner", "Applovin Banner Received");
                        // The previous banner is removed before this one is added, so the
                        // container keeps a single banner.
                        removeOldbanner();
                        BannerAdNetwork = "Applovin";
                        bannerview.addView(BannerAppLovin);
                        if (BannerListener != null) {
                            BannerListener.onBannerAdLoaded();
                        }
                        reportBannerHeight();

                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        Log.v("FenroNorBanner", "Applovin Banner Failed");
                        // As with the AdMob banner, mediation failures go to nextBanner and only
                        // non-mediated failures reach the listener.
                        if (bannerMediation) {
                            BannerAdNetwork = "No";
                            nextBanner();
                        } else if (BannerListener != null) {
                            BannerListener.onBannerAdFailedToLoad();
                        }
                    }
                });
            }
        });
    }

    public static void applovinRemove() {
        Get_Current_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the work when no request has been made or when the view has no parent.
                if (BannerAppLovin != null && BannerAppLovin.getParent() != null) {
                    ((ViewGroup) BannerAppLovin.getParent()).removeView(BannerAppLovin);
                }

            }
        });

    }
}
