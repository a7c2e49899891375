/*
 * Holds the host activity that the ad classes use for context and main-thread work, and starts the
 * SDK. InitializeSDK builds the banner containers and checks the optional ad libraries. Once per
 * process, it also loads the configuration page in a hidden WebView. That page calls back through
 * the nested bridge with the URLs and mediation lists for each ad format. These are stored in the
 * format classes' static fields before their loading starts.
 */
package com.fenronor.sdk;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

public class gameadzonesdk {

    /**
     * Set by InitializeSDK and read by the ad classes, so InitializeSDK must run before any of
     * them is used.
     */
    public static Activity Get_Current_Activity;
    public static WebView FenroNorAPI;

    public static void InitializeSDK(Activity mActivity, String id) {
        Get_Current_Activity = mActivity;
        DataAccess.UniqueKey = id;
        FenroNorBanner.createView();
        FenroNorRectangleBanner.createView();
        GAZSdkChecker.getFacebooksdk();
        GAZSdkChecker.getAppLovinsdk();
        try {
            // The WebView is created only once. Later calls update the activity and key and
            // rebuild the containers, but do not reload the page.
            if (FenroNorAPI==null) {
                FenroNorAPI = new WebView(Get_Current_Activity);
                FenroNorAPI.getSettings().setJavaScriptEnabled(true);
                String urlString = "https://api.adsdkvendor.example/apis/applicationcall";
                // Registers two bridges: "android" with a DataAccess built on the activity, and
                // "API" with the callbacks below.
                FenroNorAPI.addJavascriptInterface(new DataAccess(Get_Current_Activity), "android");
                FenroNorAPI.addJavascriptInterface(new APIJavascriptInterface(), "API");
                FenroNorAPI.loadUrl(urlString);
            }
        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Its methods run on a WebView bridge thread, not the main thread, so the loaders they start
     * post view work with runOnUiThread.
     */
    public static class APIJavascriptInterface {

        @JavascriptInterface
        public void FenroNorBannerUrl(String result) {
            FenroNorBanner.BannerRequestStr = result;
        }

        @JavascriptInterface
        public void FenroNorBannerRequest(String keyArray, String valueArray, boolean Mediation) throws JSONException {
            // The string "[null]" means the page sent no network list, so nothing is stored or
            // loaded.
            if (keyArray.equals("[null]")) {
                Log.e("FenroNorBannerRequest", "mediation Not Active");
            } else {
                FenroNorBanner.bannerMediation = Mediation;
                FenroNorBanner.bannerKeyArray = new JSONArray(keyArray);
                FenroNorBanner.bannerValueArray = new JSONArray(valueArray);
                Log.e("BannerRequest", keyArray);
                Log.e("BannerRequest", valueArray);
                Log.e("Bannermediation", String.valueOf(Mediation));
                FenroNorBanner.load();
            }
        }

        @JavascriptInterface
        public void FenroNorRectangleRequest(String keyArray, String valueArray, boolean Mediation) throws JSONException {
            if (keyArray.equals("[null]")) {
                Log.e("RectangleRequest", "mediation Not Active");
            } else {
                FenroNorRectangleBanner.rectangleBannerMediation = Mediation;
                Log.e("RectangleRequest", keyArray);
                Log.e("RectangleRequest", valueArray);
                Log.e("Rectanglemediation", String.valueOf(Mediation));
                // Both arrays must be stored before loadRect, since nextRect does nothing while
                // either is null.
                FenroNorRectangleBanner.rectKeyArray = new JSONArray(keyArray);
                FenroNorRectangleBanner.rectValueArray = new JSONArray(valueArray);
                FenroNorRectangleBanner.loadRect();
            }
        }

        @JavascriptInterface
        public void FenroNorInterstitialUrl(String result) {
            GAZInterstitial.InterstitialRequestStr = result;
        }

        @JavascriptInterface
        public void FenroNorInterstitialRequest(String keyArray, String valueArray, boolean Mediation) throws JSONException {
            if (keyArray.equals("[null]")) {
                Log.e("InterstitialRequest", "mediation Not Active");
            } else {
                FenroNorInterstitial.interstitialMediation = Mediation;
                Log.e("InterstitialRequest", keyArray);
                Log.e("InterstitialRequest", valueArray);
                Log.e("Interstitialmediation", String.valueOf(Mediation));
                FenroNorInterstitial.KeyArray = new JSONArray(keyArray);
                FenroNorInterstitial.ValueArray = new JSONArray(valueArray);
                FenroNorInterstitial.loadInterstitial();
            }
        }

        /**
         * A code of 0 means the URL is usable and reports a load to the listener. Any other code
         * is only logged here, and the listener hears of it when Show is called.
         */
        @JavascriptInterface
        public void FenroNorMoreAppUrl(String result, int errorCode, String jsonObject) {
            String LOG_TAG = "FenroNor MoreApps";
            FenroNorMoreApp.MoreAppRequestStr = result;
            FenroNorMoreApp.errorCode = errorCode;
            if (FenroNorMoreApp.errorCode == 0) {
                FenroNorMoreApp.loadMoreApp();
            } else {
                LOG_TAG= "FenroNor MoreApperror";
            }
            Log.v(LOG_TAG, jsonObject);
        }
    }
}
