/*
 * Two calls share the static WebView and must run in order: GAZInterstitialRequest builds and
 * loads it, and GAZInterstitialShow puts that same view into a new dialog, so a show needs an
 * earlier request. FenroNorInterstitial.AdNetWorkName is the shared flag between them: it is set
 * to "FenroNor" once the page finishes and reset to "NoUrl" when the ad is shown. Both calls do
 * their view work on the current activity's UI thread.
 */
package com.fenronor.sdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import static com.fenronor.sdk.DataAccess.DeviceId;
import static com.fenronor.sdk.DataAccess.UniqueKey;
import static com.fenronor.sdk.FenroNorInterstitial.interstitialListener;
import static com.fenronor.sdk.gameadzonesdk.Get_Current_Activity;

/**
 * The SDK's own interstitial: the page at {@link #InterstitialRequestStr} (sent by the server),
 * loaded with the app's key and device id, counts as loaded once it has finished and is shown
 * full screen in a dialog; closing the dialog loads the next interstitial.
 */
public class GAZInterstitial {

    /**
     * "NoUrl" means the server sent no page, and FenroNorInterstitial then skips this network.
     */
    public static String InterstitialRequestStr = "NoUrl";
    public static WebView GAZViewInterstitial;
    public static Dialog InterstitialDialog;

    public static void GAZInterstitialRequest() {
        Log.v("FenroNorInterstitial", "FenroNor InterstitialAd Request");
        Get_Current_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each request replaces the static reference, so a later show uses the most
                // recently requested page.
                GAZViewInterstitial = new WebView(Get_Current_Activity);
                GAZViewInterstitial.getSettings().setJavaScriptEnabled(true);
                Map<String, String> extraHeaders = new HashMap<>();
                // The app's key and the device id go with the page request as HTTP headers.
                extraHeaders.put("Appunique-Key", UniqueKey);
                extraHeaders.put("Device-Id", DeviceId);
                GAZViewInterstitial.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView webView, String url) {
                        super.onPageFinished(webView, url);
                        // isLoaded and showInterstitial read this name, so marking it here is what
                        // makes the page count as ready.
                        FenroNorInterstitial.AdNetWorkName = "FenroNor";
                        if (interstitialListener != null) {
                            interstitialListener.onInterstitialAdLoaded();
                        }
                    }
                });
                GAZViewInterstitial.loadUrl(InterstitialRequestStr, extraHeaders);
            }
        });
    }

    public static void GAZInterstitialShow() {
        // Cleared before the dialog opens, so isLoaded is false while this ad is on screen and
        // until a network loads again.
        FenroNorInterstitial.AdNetWorkName = "NoUrl";
        Get_Current_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterstitialDialog = new Dialog(Get_Current_Activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                // A page shown before can still sit in an old dialog, and a view with a parent
                // cannot be set as new content.
                if (GAZViewInterstitial.getParent() != null) {
                    ((ViewGroup) GAZViewInterstitial.getParent()).removeView(GAZViewInterstitial);
                }
                InterstitialDialog.setContentView(GAZViewInterstitial);
                InterstitialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A new round of requests starts before the host hears of the close, so
                        // the next ad is already loading.
                        FenroNorInterstitial.loadInterstitial();
                        if (interstitialListener != null) {
                            interstitialListener.onInterstitialAdClosed();
                        }
                    }
                });
                InterstitialDialog.show();
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdOpened();
                }
            }
        });
    }
}
