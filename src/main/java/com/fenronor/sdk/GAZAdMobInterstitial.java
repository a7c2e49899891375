/*
 * Loads and shows a Google Mobile Ads interstitial and keeps FenroNorInterstitial.AdNetWorkName in
 * step with it: "AdMob" while a loaded ad is waiting, and "NoUrl" after a failure, a show or a
 * close. A failed load moves to the next network when mediation is on, and closing the ad calls
 * loadInterstitial to fetch another. Both request and show post to the current activity's UI
 * thread, and the static AdmobInterstitial carries the ad from the request to the later show.
 */
package com.fenronor.sdk;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import static com.fenronor.sdk.FenroNorInterstitial.AdNetWorkName;
import static com.fenronor.sdk.FenroNorInterstitial.interstitialListener;
import static com.fenronor.sdk.FenroNorInterstitial.interstitialMediation;
import static com.fenronor.sdk.FenroNorInterstitial.loadInterstitial;
import static com.fenronor.sdk.FenroNorInterstitial.nextInterstitial;
import static com.fenronor.sdk.gameadzonesdk.Get_Current_Activity;

public class GAZAdMobInterstitial {
    public GAZAdMobInterstitial() {
    }

    public static InterstitialAd AdmobInterstitial;

    public static void AdMobInterstitialRequest(String AdMobADUnitId) {
        Log.v("FenroNorInterstitial", "Admob InterstitialAd Request");
        Get_Current_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdmobInterstitial = new InterstitialAd(Get_Current_Activity);
                AdmobInterstitial.setAdUnitId(AdMobADUnitId);
                AdRequest request = new AdRequest.Builder().build();
                AdmobInterstitial.loadAd(request);
                AdmobInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.v("FenroNorInterstitial", "Admob InterstitialAd Failed");
                        // The two checks are independent, so with mediation on the listener hears
                        // of this failure as well as anything the next network reports.
                        if (interstitialMediation) {
                            AdNetWorkName = "NoUrl";
                            nextInterstitial();
                        }
                        if (interstitialListener != null) {
                            interstitialListener.onInterstitialFailedToLoad(errorCode);
                        }

                    }

                    @Override
                    public void onAdLoaded() {
                        AdNetWorkName = "AdMob";
                        Log.v("FenroNorInterstitial", "Admob InterstitialAd Reveived");

                        if (interstitialListener != null) {
                            interstitialListener.onInterstitialAdLoaded();
                        }

                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdOpened() {
                        if (interstitialListener != null) {
                            interstitialListener.onInterstitialAdOpened();
                        }
                        Log.v("FenroNorInterstitial", "Admob InterstitialAd Show");
                    }

                    @Override
                    public void onAdClosed() {
                        Log.v("FenroNorInterstitial", "Admob InterstitialAd Closed");
                        // Reset before loadInterstitial so the name does not claim a ready ad
                        // while the replacement loads.
                        AdNetWorkName = "NoUrl";
                        loadInterstitial();
                        if (interstitialListener != null) {
                            interstitialListener.onInterstitialAdClosed();
                        }
                    }
                });
            }
        });
    }

    public static void AdMobInterstitialShow() {

        Get_Current_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A show called before any request, or before loading has finished, is dropped
                // without notice. After a show the name is reset because the ad has been used.
                if (AdmobInterstitial != null) {
                    if (AdmobInterstitial.isLoaded()) {
                        AdmobInterstitial.show();
                        AdNetWorkName = "NoUrl";
                    }
                }
            }
        });
    }
}
