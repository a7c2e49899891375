/*
 * Shows a banner by loading FenroNorBanner.BannerRequestStr into a WebView with JavaScript
 * enabled, sending the app key and device id as request headers. When the page finishes loading,
 * the view goes into the shared banner container, and the listener and height report fire. Page
 * script calls back through the "banner" interface to ask for a fresh banner or to open a clicked
 * link in an outside activity. The static GAZViewBanner is the current view, and GAZRemoveBanner
 * detaches it.
 */
package com.fenronor.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import static com.fenronor.sdk.DataAccess.DeviceId;
import static com.fenronor.sdk.DataAccess.UniqueKey;
import static com.fenronor.sdk.FenroNorBanner.BannerListener;
import static com.fenronor.sdk.FenroNorBanner.loadBanner;
import static com.fenronor.sdk.FenroNorBanner.removeOldbanner;
import static com.fenronor.sdk.FenroNorBanner.reportBannerHeight;
import static com.fenronor.sdk.gameadzonesdk.Get_Current_Activity;

public class GAZBanner {

    /**
     * Replaced on each request; GAZRemoveBanner only detaches the view stored here.
     */
    public static WebView GAZViewBanner;

    public static void GAZRemoveBanner() {
        Get_Current_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (GAZViewBanner != null && GAZViewBanner.getParent() != null) {
                    ((ViewGroup) GAZViewBanner.getParent()).removeView(GAZViewBanner);
                }

            }
        });

    }


    public static void FenroNorBannerRequest() {
        Log.v("FenroNorBanner", "FenroNor Banner Request");
        // Runs on the calling thread, before the UI-thread work is posted.
        removeOldbanner();
        Get_Current_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                GAZViewBanner = new WebView(Get_Current_Activity);
                GAZViewBanner.getSettings().setJavaScriptEnabled(true);
                final Map<String, String> extraHeaders = new HashMap<>();
                // The headers capture the static values at this moment, so if the advertising-id
                // lookup has not finished, Device-Id is sent as "NoValue".
                extraHeaders.put("Appunique-Key", UniqueKey);
                extraHeaders.put("Device-Id", DeviceId);
                GAZViewBanner.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                GAZViewBanner.setScrollContainer(false);
                GAZViewBanner.addJavascriptInterface(new BannerJavascriptInterface(), "banner");
                GAZViewBanner.loadUrl(FenroNorBanner.BannerRequestStr, extraHeaders);

                GAZViewBanner.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView webView, String url) {
                        super.onPageFinished(webView, url);
                        // onPageFinished can fire more than once for one view, for example after a
                        // navigation, and addView throws if the view already has a parent.
                        // Detaching first avoids that, but the listener and the height report then
                        // fire again on each call.
                        GAZRemoveBanner();
                        FenroNorBanner.bannerview.addView(GAZViewBanner);
                        if (BannerListener != null) {
                            BannerListener.onBannerAdLoaded();
                        }
                        reportBannerHeight();
                    }
                });


            }
        });
    }

    /**
     * Page script calls these methods on a WebView background thread, not the UI thread.
     */
    public static class BannerJavascriptInterface {


        @JavascriptInterface
        public void onBannerRefresh() {
            removeOldbanner();
            loadBanner();
            Log.e("FenroNor Banner", "Successfully onBannerRefresh");
        }

        @JavascriptInterface
        public void onBannerAdClicked(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                Get_Current_Activity.startActivity(intent);
                Log.e("FenroNor Banner", "Successfully onBannerAdClicked");
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }
    }


}
