package com.fenronor.sdk;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The SDK's interstitial: the server names the networks (keys "AdMob", "AppLovin", or "FenroNor"
 * for the SDK's own page at {@link GAZInterstitial#InterstitialRequestStr}) and their unit ids.
 * Each load asks the next network in turn; with mediation on, a failed network hands over to the
 * next one until every network has failed once. The host's listener hears each failure.
 */
public class FenroNorInterstitial {

    public static InterstitialListener interstitialListener;
    public static JSONArray KeyArray;
    public static JSONArray ValueArray;
    public static boolean interstitialMediation = false;
    /** Network holding a loaded interstitial: "AdMob", "Applovin", "FenroNor" or "NoUrl". */
    public static String AdNetWorkName = "NoUrl";
    /**
     * Starts at -1 so the first request goes to index 0. It keeps its place between rounds.
     */
    public static int interstitialRequestCount = -1;
    /** Networks asked since the round began; a round ends when each has been asked once. */
    public static int interstitialTries = 0;

    /** Starts a new round at the next network. */
    public static void loadInterstitial() {
        interstitialTries = 0;
        nextInterstitial();
    }

    /** Asks the next network of the round; stops when every network has failed. */
    public static void nextInterstitial() {
        if ((ValueArray == null) || (KeyArray == null)) {
            return;
        }
        // Unlike the banner, the end of a round is only logged here. The listener is not called.
        if (interstitialTries >= KeyArray.length()) {
            Log.v("FenroNorInterstitial", "Interstitial mediation ended without an ad");
            interstitialTries = 0;
            return;
        }
        try {
            interstitialTries++;
            // Cycle through the configured networks, wrapping back to the first
            interstitialRequestCount = (interstitialRequestCount + 1) % KeyArray.length();
            String key = KeyArray.getString(interstitialRequestCount);
            if (key.matches("AdMob")) {
                GAZAdMobInterstitial.AdMobInterstitialRequest(ValueArray.getString(interstitialRequestCount));
            } else if (key.matches("AppLovin")) {
                GAZApplovinInterstitial.ApplovinInterstitialRequest(ValueArray.getString(interstitialRequestCount));
            } else if (key.matches("FenroNor") && !GAZInterstitial.InterstitialRequestStr.matches("NoUrl")) {
                GAZInterstitial.GAZInterstitialRequest();
            } else if (interstitialMediation) {
                // The recursion is bounded by interstitialTries reaching the key count.
                nextInterstitial();
            } else if (interstitialListener != null) {
                // AdMob's no-fill code is reported for any key this class cannot ask.
                interstitialListener.onInterstitialFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        } catch (JSONException e) {
            Log.e("FenroNorInterstitial", "unexpected JSON exception", e);
        }
    }

    public static boolean isLoaded() {
        // True while AdNetWorkName holds anything other than "NoUrl". GAZInterstitialShow resets
        // it when it shows.
        return !AdNetWorkName.matches("NoUrl");
    }

    /** Shows the interstitial of the network that loaded one; does nothing when none has. */
    public static void showInterstitial() {
        if (AdNetWorkName.matches("AdMob")) {
            GAZAdMobInterstitial.AdMobInterstitialShow();
        } else if (AdNetWorkName.matches("Applovin")) {
            GAZApplovinInterstitial.ApplovinInterstitialShow();
        } else if (AdNetWorkName.matches("FenroNor")) {
            GAZInterstitial.GAZInterstitialShow();
        }
    }

    public static void setInterstitialListener(InterstitialListener newListener) {
        interstitialListener = newListener;
    }

    public interface InterstitialListener {
        void onInterstitialAdLoaded();

        void onInterstitialFailedToLoad(int errorCode);

        void onInterstitialAdOpened();

        void onInterstitialAdClosed();
    }
}
