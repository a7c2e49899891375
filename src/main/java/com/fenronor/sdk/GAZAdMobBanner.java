/*
 * Loads a Google Mobile Ads banner on the current activity's UI thread and, when it loads, puts it
 * into the shared banner container that FenroNorBanner owns. On failure it either moves to the
 * next network through nextBanner, when mediation is on, or notifies the banner listener. The
 * static BannerAdmob holds the latest view so that admobRemove can detach it later.
 */
package com.fenronor.sdk;

import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import static com.fenronor.sdk.FenroNorBanner.BannerAdNetwork;
import static com.fenronor.sdk.FenroNorBanner.BannerListener;
import static com.fenronor.sdk.FenroNorBanner.bannerMediation;
import static com.fenronor.sdk.FenroNorBanner.bannerview;
import static com.fenronor.sdk.FenroNorBanner.nextBanner;
import static com.fenronor.sdk.FenroNorBanner.removeOldbanner;
import static com.fenronor.sdk.FenroNorBanner.reportBannerHeight;
import static com.fenronor.sdk.gameadzonesdk.Get_Current_Activity;

public class GAZAdMobBanner {
    public GAZAdMobBanner() {
    }
    /**
     * Replaced by each request; admobRemove only detaches the view currently stored here.
     */
    public static AdView BannerAdmob;

    public static void admobBannerRequest(String Bannerid) {
        Log.v("FenroNorBanner", "Admob Banner Request");
        Get_Current_Activity.runOnUiThread(new Runnable() {
            public void run() {
                // Views must be created on the UI thread, which is why the whole request is posted
                // there.
                BannerAdmob = new AdView(Get_Current_Activity);
                BannerAdmob.setAdUnitId(Bannerid);
                BannerAdmob.setAdSize(AdSize.BANNER);
                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER");
                AdRequest adRequest = builder.build();
                BannerAdmob.loadAd(adRequest);
                BannerAdmob.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.v("FenroNorBanner", "Admob Banner Failed");

                        // With mediation on, the failure is handled by marking no network and
                        // trying the next one, and the listener is not told. With mediation off,
                        // the listener gets onBannerAdFailedToLoad.
                        if (bannerMediation) {
                            BannerAdNetwork = "No";
                            nextBanner();
                        } else if (BannerListener != null) {
                            BannerListener.onBannerAdFailedToLoad();
                        }

                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.v("FenroNorBanner", "Admob Banner Reveived");
                        // The old banner is removed first so the container holds only this view;
                        // the height is reported only after the view has been added.
                        removeOldbanner();
                        BannerAdNetwork = "AdMob";
                        bannerview.addView(BannerAdmob);
                        if (BannerListener != null) {
                            BannerListener.onBannerAdLoaded();
                        }
                        reportBannerHeight();
                    }
                });


            }
        });

    }

    public static void admobRemove() {
        Get_Current_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the work when no request has been made or when the view was never
                // attached.
                if (BannerAdmob != null && BannerAdmob.getParent() != null) {
                    ((ViewGroup) BannerAdmob.getParent()).removeView(BannerAdmob);
                }
            }
        });

    }

}
