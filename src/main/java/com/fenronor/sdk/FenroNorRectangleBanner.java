/*
 * Loads one medium-rectangle ad by trying AdMob, Facebook and AppLovin in the order the server
 * sent, and hosts it in a single shared RelativeLayout. The API callback fills two parallel JSON
 * arrays, network names and ad unit ids at the same index, then calls loadRect. Each attempt moves
 * a wrapping cursor to the next network. On failure with mediation on, the next network is asked
 * until each has been tried once in the round, and then the listener hears of the failure. A
 * success detaches earlier ad views, adds the new one to the container and records the winning
 * network, which stops loadRectangleBanner from starting another round.
 */
package com.fenronor.sdk;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;

import org.json.JSONArray;
import org.json.JSONException;

public class FenroNorRectangleBanner {

    public static com.google.android.gms.ads.AdView rectAdmob;
    public static com.facebook.ads.AdView rectFacebook;
    public static RectangleBannerListener rectangleBannerListener;
    /**
     * Container built once against the host activity. The host places it through loadView, and ad
     * views come and go inside it.
     */
    public static RelativeLayout view;
    public static JSONArray rectValueArray;
    public static JSONArray rectKeyArray;
    /**
     * Index of the last network asked. Starting at -1 makes the first request use index 0. It is
     * never set back to -1, so it carries over between rounds.
     */
    public static int rectRequestCount = -1;
    /** Networks asked since the round began; a round ends when each has been asked once. */
    public static int rectTries = 0;
    /**
     * Holds "No" while nothing is shown; otherwise it names the network whose ad is displayed.
     */
    public static String rectAdNetwork = "No";
    /**
     * When false, the first network's failure is reported at once instead of trying the next.
     */
    public static boolean rectangleBannerMediation = false;
    /**
     * Each request overwrites its network's field, so only the newest view per network is
     * reachable here for removeOldRect.
     */
    public static AppLovinAdView rectAppLovin;

    public static void createView() {
        view = new RelativeLayout(gameadzonesdk.Get_Current_Activity);
    }

    public static void show() {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * GONE hides the container and frees its layout space, while the loaded ad stays inside it.
     */
    public static void Hidden() {
        view.setVisibility(View.GONE);
    }

    public static void loadRectangleBanner() {
        // Starts a round only when no ad is shown, so repeated calls do not replace a loaded ad.
        if (rectAdNetwork.matches("No")) {
            loadRect();
        }
    }

    /** Starts a new round at the next network. */
    public static void loadRect() {
        // Resets only the round's count, not rectRequestCount, so a new round begins after the
        // network asked last. With three networks and the last request at index 1, the round asks
        // 2, then 0, then 1.
        rectTries = 0;
        nextRect();
    }

    /** Asks the next network of the round; tells the host when every network has failed. */
    public static void nextRect() {
        // Does nothing until the API callback has stored both arrays.
        if ((rectValueArray != null) && (rectKeyArray != null)) {
            // Example with three networks: the fourth call in a round finds rectTries equal to 3,
            // resets it and reports one failure.
            if (rectTries >= rectKeyArray.length()) {
                rectTries = 0;
                if (rectangleBannerListener != null) {
                    rectangleBannerListener.onRectangleBannerAdFailedToLoad();
                }
                return;
            }
            try {
                // Clears earlier ad views before each new request, so a round that fails leaves
                // the container empty.
                removeOldRect();
                rectTries++;
                // Cycle through the configured networks, wrapping back to the first
                rectRequestCount++;
                if (rectRequestCount == rectKeyArray.length()) {
                    rectRequestCount = 0;
                }
                // At most one branch runs. Names other than these three start no request, so no
                // callback follows.
                if (rectKeyArray.getString(rectRequestCount).matches("AdMob")) {
                    String Bannerid = rectValueArray.getString(rectRequestCount);
                    admobRectRequest(Bannerid);
                }
                if (rectKeyArray.getString(rectRequestCount).matches("Facebook")) {
                    String Bannerid = rectValueArray.getString(rectRequestCount);
                    facebookRectRequest(Bannerid);
                }
                if (rectKeyArray.getString(rectRequestCount).matches("AppLovin")) {
                    applovinRectRequest();
                }

            } catch (JSONException e) {
                Log.e("MYAPP", "unexpected JSON exception", e);
            }
        }
    }

    /**
     * Each request builds a new AdMob view on the main thread, since Android views are created and
     * changed there.
     */
    public static void admobRectRequest(final String Bannerid) {
        Log.v("FenroNorRectangleAds", "Admob RectangleBanner Request");
        gameadzonesdk.Get_Current_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rectAdmob = new com.google.android.gms.ads.AdView(gameadzonesdk.Get_Current_Activity);
                rectAdmob.setAdUnitId(Bannerid);
                rectAdmob.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                AdRequest request = builder.build();
                rectAdmob.loadAd(request);
                rectAdmob.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // removeOldRect is posted while already on the main thread, so it runs at
                        // once and the new view goes into an emptied container.
                        removeOldRect();
                        rectAdNetwork = "AdMob";
                        view.addView(rectAdmob);
                        if (rectangleBannerListener != null) {
                            rectangleBannerListener.onRectangleBannerAdLoaded();
                        }
                        Log.v("FenroNorRectangleAds", "Admob RectangleBanner Reveived");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.v("FenroNorRectangleAds", "Admob RectangleBanner Failed");
                        // A failure first marks nothing as shown, then moves on within the round
                        // through nextRect.
                        if (rectangleBannerMediation) {
                            rectAdNetwork = "No";
                            nextRect();
                        } else if (rectangleBannerListener != null) {
                            rectangleBannerListener.onRectangleBannerAdFailedToLoad();
                        }
                    }
                });
            }
        });
    }

    /**
     * Follows the same flow as the AdMob request, using Facebook's 250-dp-high rectangle size and
     * its own listener type.
     */
    public static void facebookRectRequest(final String Bannerid) {
        gameadzonesdk.Get_Current_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v("FenroNorRectangleAds", "Facebook RectangleBanner Request");
                rectFacebook = new com.facebook.ads.AdView(gameadzonesdk.Get_Current_Activity, Bannerid, AdSize.RECTANGLE_HEIGHT_250);
                AdSettings.addTestDevice("ef6eab53-a9e8-4c32-8467-6858fff56d32");
                AdSettings.addTestDevice("672c3a49-6247-4868-862d-132eee0ffdd8");
                AdSettings.addTestDevice("86b2d9c6-cd29-45d4-9726-f194d1ebbe54");
                rectFacebook.loadAd();
                rectFacebook.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.v("FenroNorRectangleAds", "Facebook RectangleBanner Failed");
                        if (rectangleBannerMediation) {
                            rectAdNetwork = "No";
                            nextRect();
                        } else if (rectangleBannerListener != null) {
                            rectangleBannerListener.onRectangleBannerAdFailedToLoad();
                        }

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.v("FenroNorRectangleAds", "Facebook RectangleBanner Reveived");
                        removeOldRect();
                        rectAdNetwork = "Facebook";
                        view.addView(rectFacebook);
                        if (rectangleBannerListener != null) {
                            rectangleBannerListener.onRectangleBannerAdLoaded();
                        }
                    }

                    // Clicks and impressions are not forwarded to the host.
                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
            }
        });
    }

    /**
     * AppLovin takes no ad unit id from the value array. Its MREC size matches the other networks'
     * rectangle.
     */
    public static void applovinRectRequest() {
        gameadzonesdk.Get_Current_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v("FenroNorRectangleAds", "Applovin RectangleBanner Request");
                rectAppLovin = new AppLovinAdView(AppLovinAdSize.MREC,gameadzonesdk.Get_Current_Activity);
                rectAppLovin.loadNextAd();
                rectAppLovin.setAdLoadListener(new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        removeOldRect();
                        Log.v("FenroNorRectangleAds", "Applovin RectangleBanner Received");
                        // Only the "No" value is ever compared, so any other name just marks an ad
                        // as shown.
                        rectAdNetwork = "Applovin";
                        view.addView(rectAppLovin);
                        if (rectangleBannerListener != null) {
                            rectangleBannerListener.onRectangleBannerAdLoaded();
                        }
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        Log.v("FenroNorRectangleAds", "Applovin RectangleBanner Failed");
                        if (rectangleBannerMediation) {
                            rectAdNetwork = "No";
                            nextRect();
                        } else if (rectangleBannerListener != null) {
                            rectangleBannerListener.onRectangleBannerAdFailedToLoad();
                        }
                    }
                });
            }
        });
    }

    /**
     * Detaches the container from any earlier parent so the host can add it to a new layout
     * without an IllegalStateException, and makes it visible.
     */
    public static RelativeLayout loadView() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Posted to the main thread because nextRect can run on the WebView bridge thread, where views
     * must not be changed.
     */
    public static void removeOldRect() {
        gameadzonesdk.Get_Current_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rectAdmob != null) {
                    if (rectAdmob.getParent() != null) {
                        ((ViewGroup) rectAdmob.getParent()).removeView(rectAdmob);
                    }
                }
                if (rectFacebook != null) {
                    if (rectFacebook.getParent() != null) {
                        ((ViewGroup) rectFacebook.getParent()).removeView(rectFacebook);
                    }
                }
                if (rectAppLovin != null) {
                    if (rectAppLovin.getParent()!=null) {
                        ((ViewGroup) rectAppLovin.getParent()).removeView(rectAppLovin);
                    }
                }
            }
        });
    }

    /**
     * One listener is kept, and a new one replaces the old.
     */
    public static void setRectangleBannerListener(RectangleBannerListener newListener) {
        if (rectangleBannerListener != null) {
            rectangleBannerListener = null;
        }
        rectangleBannerListener = newListener;
    }

    /**
     * Loaded follows the first success of a round. Failed follows the end of a full round, or any
     * single failure when mediation is off.
     */
    public interface RectangleBannerListener {
        void onRectangleBannerAdLoaded();

        void onRectangleBannerAdFailedToLoad();
    }
}
