/*
 * Fetches an AppLovin interstitial through the SDK's ad service and later renders it in a dialog.
 * The request runs on the calling thread, while show posts to the UI thread. The received ad is
 * kept in the static ApplovinInterstitial between request and show. AdNetWorkName reads "Applovin"
 * while an ad is ready and "NoUrl" after a failure or a show, and hiding the ad triggers
 * loadInterstitial for the next one.
 */
package com.fenronor.sdk;

import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;

import static com.fenronor.sdk.FenroNorInterstitial.AdNetWorkName;
import static com.fenronor.sdk.FenroNorInterstitial.interstitialListener;
import static com.fenronor.sdk.FenroNorInterstitial.interstitialMediation;
import static com.fenronor.sdk.FenroNorInterstitial.loadInterstitial;
import static com.fenronor.sdk.FenroNorInterstitial.nextInterstitial;
import static com.fenronor.sdk.gameadzonesdk.Get_Current_Activity;

public class GAZApplovinInterstitial {


    public GAZApplovinInterstitial() {
        super();
    }

    /**
     * Set only by a successful request; show renders whatever ad is stored here.
     */
    public static AppLovinAd ApplovinInterstitial;

    public static void ApplovinInterstitialRequest(String ApplovinZoneId) {
        Log.v("FenroNorInterstitial", "Applovin InterstitialAd Request");

        AppLovinSdk.getInstance(Get_Current_Activity).getAdService().loadNextAdForZoneId(ApplovinZoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                Log.e("FenroNorInterstitial", "Applovin InterstitialAd Reveived");
                ApplovinInterstitial = ad;
                AdNetWorkName = "Applovin";
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdLoaded();
                }


            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                // The two checks are independent, so the listener is told of the failure even when
                // mediation moves to the next network.
                if (interstitialMediation) {
                    AdNetWorkName = "NoUrl";
                    nextInterstitial();
                }
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialFailedToLoad(errorCode);
                }
                Log.v("FenroNorInterstitial", "Applovin InterstitialAd Failed");
            }
        });

    }

    public static void ApplovinInterstitialShow() {
        // Reset before posting, so the name stops reporting a ready ad even before the dialog
        // appears.
        AdNetWorkName = "NoUrl";
        Get_Current_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is built on each show call, for the current activity.
                AppLovinInterstitialAdDialog ApplovinInterstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(Get_Current_Activity), Get_Current_Activity);
                ApplovinInterstitialDialog.showAndRender(ApplovinInterstitial);
                ApplovinInterstitialDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {

                        if (interstitialListener != null) {
                            interstitialListener.onInterstitialAdOpened();
                        }
                        Log.v("FenroNorInterstitial", "Applovin InterstitialAd Show");
                    }

                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {
                        // Reset before loadInterstitial so the name does not claim a ready ad
                        // while the next one loads.
                        AdNetWorkName = "NoUrl";
                        loadInterstitial();
                        if (interstitialListener != null) {
                            interstitialListener.onInterstitialAdClosed();
                        }
                        Log.v("FenroNorInterstitial", "Applovin InterstitialAd Closed");

                    }
                });


            }
        });

    }


}
