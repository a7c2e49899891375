package com.fenronor.sdk;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The SDK's banner: the server names the networks (keys "AdMob", "AppLovin", or "FenroNor" for
 * the SDK's own web banner at {@link #BannerRequestStr}) and their unit ids. Each load asks the
 * next network in turn; with mediation on, a failed network hands over to the next one until
 * every network has failed once, and then the host's listener hears the failure.
 */
public class FenroNorBanner {

    public static RelativeLayout bannerview;
    public static FenroNorBannerListener BannerListener;
    public static String BannerRequestStr = "NoUrl";
    public static JSONArray bannerKeyArray;
    public static JSONArray bannerValueArray;
    public static boolean bannerMediation = false;
    /** Network whose banner is shown: "AdMob", "Applovin" or "No". */
    public static String BannerAdNetwork = "No";
    public static int bannerRequestCount = -1;
    /** Networks asked since the round began; a round ends when each has been asked once. */
    public static int bannerTries = 0;

    /**
     * Uses the activity in gameadzonesdk.Get_Current_Activity, so that must be set first.
     * loadView, show and Hidden all assume this has run.
     */
    public static void createView() {
        bannerview = new RelativeLayout(gameadzonesdk.Get_Current_Activity);
    }

    /** The banner's container, detached from any old parent, for the host to add. */
    public static RelativeLayout loadView() {
        // A view can have only one parent, and adding it to the host's layout while it is still
        // attached elsewhere throws IllegalStateException.
        if (bannerview.getParent() != null) {
            ((ViewGroup) bannerview.getParent()).removeView(bannerview);
        }
        bannerview.setVisibility(View.VISIBLE);
        return bannerview;
    }

    public static void show() {
        bannerview.setVisibility(View.VISIBLE);
    }

    public static void Hidden() {
        bannerview.setVisibility(View.GONE);
    }

    /** Starts a new round at the next network. */
    public static void load() {
        bannerTries = 0;
        nextBanner();
    }

    /** Loads a banner when none is shown. */
    public static void loadBanner() {
        // matches takes a regex, but "No" has no special characters, so this is an exact match.
        if (BannerAdNetwork.matches("No")) {
            load();
        }
    }

    /** Asks the next network of the round; tells the host when every network has failed. */
    public static void nextBanner() {
        // Nothing is requested, and the listener is not told, until the server has sent both
        // arrays.
        if ((bannerValueArray == null) || (bannerKeyArray == null)) {
            return;
        }
        // Every network has been asked once in this round without a banner. The counter is reset
        // so the next load starts a fresh round.
        if (bannerTries >= bannerKeyArray.length()) {
            Log.v("FenroNorBanner", "Banner mediation ended without an ad");
            bannerTries = 0;
            if (BannerListener != null) {
                BannerListener.onBannerAdFailedToLoad();
            }
            return;
        }
        try {
            bannerTries++;
            // Cycle through the configured networks, wrapping back to the first
            bannerRequestCount = (bannerRequestCount + 1) % bannerKeyArray.length();
            String key = bannerKeyArray.getString(bannerRequestCount);
            if (key.matches("AdMob")) {
                GAZAdMobBanner.admobBannerRequest(bannerValueArray.getString(bannerRequestCount));
            } else if (key.matches("AppLovin")) {
                GAZApplovinBanner.applovinBannerRequest();
            } else if (key.matches("FenroNor") && !BannerRequestStr.matches("NoUrl")) {
                GAZBanner.FenroNorBannerRequest();
            } else if (bannerMediation) {
                // The recursion is bounded because bannerTries rises on every call and the round
                // ends at the key count.
                nextBanner();
            } else if (BannerListener != null) {
                BannerListener.onBannerAdFailedToLoad();
            }
        } catch (JSONException e) {
            Log.e("FenroNorBanner", "unexpected JSON exception", e);
        }
    }

    /** Takes every network's banner out of the container. */
    public static void removeOldbanner() {
        BannerAdNetwork = "No";
        GAZBanner.GAZRemoveBanner();
        GAZAdMobBanner.admobRemove();
        GAZApplovinBanner.applovinRemove();
    }

    /** Tells the host the container's height once it has been laid out with the new banner. */
    public static void reportBannerHeight() {
        // post runs after the pending layout pass, so the height includes the new banner. Read
        // straight away, it could still be 0 or the old height.
        bannerview.post(new Runnable() {
            @Override
            public void run() {
                if (BannerListener != null) {
                    BannerListener.onBannerGetHeight(bannerview.getHeight());
                }
            }
        });
    }

    public static void setBannerListener(FenroNorBannerListener newListener) {
        BannerListener = newListener;
    }

    public interface FenroNorBannerListener {
        void onBannerAdLoaded();

        void onBannerGetHeight(int height);

        void onBannerAdFailedToLoad();
    }
}
