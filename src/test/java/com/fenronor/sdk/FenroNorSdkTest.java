/*
 * Exercises the ad SDK without any real ad traffic, calling the API bridge's methods the way the
 * configuration page would. setUp puts back the static fields the SDK classes share across tests,
 * builds an activity and initialises the SDK. It then registers listeners that record every
 * callback in heard. Each test reads back the stored statics, the FenroNorBanner log lines, the
 * listener calls made once the main looper idles, and any activity that was started.
 */
package com.fenronor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The SDK driven as the server drives it: the test calls the API bridge's callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class FenroNorSdkTest {

    /**
     * The activity handed to InitializeSDK; started activities are read off its shadow.
     */
    private Activity activity;
    /**
     * Called directly with the arguments the configuration page would send; this object is
     * separate from the bridge attached to the page.
     */
    private final gameadzonesdk.APIJavascriptInterface api = new gameadzonesdk.APIJavascriptInterface();
    /**
     * Listener calls in the order they happened; tests compare its toString, so both the order and
     * any repeats matter.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * The SDK keeps its state in statics that outlive a single test in the same JVM, so each one
     * is put back before InitializeSDK runs again.
     */
    @Before
    public void setUp() {
        // With no page kept, InitializeSDK builds a fresh one; the first test shows that a second
        // call reuses the kept page.
        gameadzonesdk.FenroNorAPI = null;
        FenroNorBanner.bannerKeyArray = null;
        FenroNorBanner.bannerRequestCount = -1;
        FenroNorBanner.BannerRequestStr = "NoUrl";
        FenroNorInterstitial.interstitialRequestCount = -1;
        FenroNorRectangleBanner.rectRequestCount = -1;
        FenroNorMoreApp.MoreAppRequestStr = "NoUrl";
        // The more-apps test expects this starting value as its first reported failure, "more
        // failed 1".
        FenroNorMoreApp.errorCode = 1;
        FenroNorMoreApp.FenroNorMoreAppView = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        gameadzonesdk.InitializeSDK(activity, "app-key");
        FenroNorBanner.setBannerListener(new FenroNorBanner.FenroNorBannerListener() {
            public void onBannerAdLoaded() { heard.add("banner loaded"); }
            public void onBannerGetHeight(int height) { }
            public void onBannerAdFailedToLoad() { heard.add("banner failed"); }
        });
        FenroNorInterstitial.setInterstitialListener(new FenroNorInterstitial.InterstitialListener() {
            public void onInterstitialAdLoaded() { heard.add("inter loaded"); }
            public void onInterstitialFailedToLoad(int errorCode) { heard.add("inter failed " + errorCode); }
            public void onInterstitialAdOpened() { }
            public void onInterstitialAdClosed() { }
        });
        FenroNorRectangleBanner.setRectangleBannerListener(new FenroNorRectangleBanner.RectangleBannerListener() {
            public void onRectangleBannerAdLoaded() { heard.add("rect loaded"); }
            public void onRectangleBannerAdFailedToLoad() { heard.add("rect failed"); }
        });
        // Cleared after initialisation so the log assertions see only the lines their own test
        // produced.
        ShadowLog.clear();
    }

    /**
     * Returns the messages logged under the tag, in logging order.
     */
    private List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void initializeOpensConfigurationPageOnceWithBothBridges() {
        assertNotNull(FenroNorBanner.bannerview);
        assertNotNull(FenroNorRectangleBanner.view);
        // The network flags are held as the strings "true", not as booleans.
        assertEquals("true", GAZSdkChecker.isFacebook);
        assertEquals("true", GAZSdkChecker.isApplovin);
        WebView page = gameadzonesdk.FenroNorAPI;
        ShadowWebView shadow = shadowOf(page);
        assertEquals("https://api.adsdkvendor.example/apis/applicationcall", shadow.getLastLoadedUrl());
        // Two bridges are attached to the configuration page, named "android" and "API".
        assertTrue(shadow.getJavascriptInterface("android") instanceof DataAccess);
        assertTrue(shadow.getJavascriptInterface("API") instanceof gameadzonesdk.APIJavascriptInterface);
        // A second initialisation with a page already kept must not replace it.
        gameadzonesdk.InitializeSDK(activity, "app-key");
        assertSame(page, gameadzonesdk.FenroNorAPI);
    }

    @Test
    public void callbacksStoreUrlsNetworksAndMediation() throws Exception {
        api.FenroNorBannerUrl("https://ads.example/banner");
        api.FenroNorInterstitialUrl("https://ads.example/interstitial");
        assertEquals("https://ads.example/banner", FenroNorBanner.BannerRequestStr);
        assertEquals("https://ads.example/interstitial", GAZInterstitial.InterstitialRequestStr);

        // Arrays holding only null leave the banner keys unset, and no banner callback follows.
        api.FenroNorBannerRequest("[null]", "[null]", true);
        assertNull(FenroNorBanner.bannerKeyArray);

        // Storing the first rectangle network also creates its view holder, even without
        // mediation.
        api.FenroNorRectangleRequest("[\"Facebook\"]", "[\"fb-unit\"]", false);
        assertEquals("Facebook", FenroNorRectangleBanner.rectKeyArray.getString(0));
        assertEquals("fb-unit", FenroNorRectangleBanner.rectValueArray.getString(0));
        assertTrue(!FenroNorRectangleBanner.rectangleBannerMediation);
        assertNotNull(FenroNorRectangleBanner.rectFacebook);

        api.FenroNorInterstitialRequest("[\"AdMob\"]", "[\"admob-unit\"]", true);
        assertTrue(FenroNorInterstitial.interstitialMediation);
        assertEquals("admob-unit", FenroNorInterstitial.ValueArray.getString(0));
        // The listeners fire only when the main looper idles: the rectangle and the interstitial
        // each report one failure, and the banner with null keys reports nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[rect failed, inter failed 3]", heard.toString());
    }

    @Test
    public void bannerMediationTriesAdMobThenAppLovinThenReportsFailure() throws Exception {
        // Mediation walks the networks in listed order, logs a request and a failure for each,
        // then a closing line. The listener hears a single failure and no view is added.
        api.FenroNorBannerRequest("[\"AdMob\",\"AppLovin\"]", "[\"admob-unit\",\"applovin-unit\"]", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Admob Banner Request, Admob Banner Failed, Applovin Banner Request, Applovin Banner Failed, "
                + "Banner mediation ended without an ad]", logs("FenroNorBanner").toString());
        assertEquals("[banner failed]", heard.toString());
        assertEquals(0, FenroNorBanner.bannerview.getChildCount());
    }

    @Test
    public void bannerAndInterstitialWithoutMediationTryOneNetwork() throws Exception {
        // Without mediation only the first listed network is asked, even though a second is
        // listed.
        api.FenroNorBannerRequest("[\"AppLovin\",\"AdMob\"]", "[\"\",\"admob-unit\"]", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Applovin Banner Request, Applovin Banner Failed]", logs("FenroNorBanner").toString());
        assertEquals("[banner failed]", heard.toString());
        // each load asks the next network alone and reports its failure
        api.FenroNorInterstitialRequest("[\"AppLovin\",\"AdMob\"]", "[\"applovin-unit\",\"admob-unit\"]", false);
        shadowOf(Looper.getMainLooper()).idle();
        // The interstitial request loads once by itself; this explicit reload asks the next
        // network, which gives the second failure code.
        FenroNorInterstitial.loadInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[banner failed, inter failed 204, inter failed 3]", heard.toString());
    }

    @Test
    public void webBannerLoadsUrlWithKeyAndDeviceHeaders() throws Exception {
        // DeviceId leaves "NoValue" without any action from the test, and the banner's headers
        // carry it, so the test waits until it is filled.
        while (DataAccess.DeviceId.equals("NoValue")) {
            Thread.sleep(5);
        }
        api.FenroNorBannerUrl("https://ads.example/banner");
        // This network key routes the banner to the web view, which loads the url stored one line
        // above.
        api.FenroNorBannerRequest("[\"FenroNor\"]", "[\"\"]", false);
        ShadowWebView banner = shadowOf(GAZBanner.GAZViewBanner);
        assertEquals("https://ads.example/banner", banner.getLastLoadedUrl());
        Map<String, String> headers = banner.getLastAdditionalHttpHeaders();
        assertEquals("app-key", headers.get("Appunique-Key"));
        assertEquals("00000000-0000-0000-0000-000000000000", headers.get("Device-Id"));
        // The page's click bridge is attached under the name "banner".
        assertNotNull(banner.getJavascriptInterface("banner"));
    }

    @Test
    public void interstitialAndRectangleMediationFollowServerOrderAndStop() throws Exception {
        api.FenroNorInterstitialRequest("[\"AppLovin\",\"AdMob\"]", "[\"applovin-unit\",\"admob-unit\"]", true);
        api.FenroNorRectangleRequest("[\"Facebook\",\"AdMob\"]", "[\"fb-unit\",\"admob-unit\"]", true);
        shadowOf(Looper.getMainLooper()).idle();
        // AppLovin reports 204, AdMob 3; the rectangle reports once after both networks failed
        assertEquals("[inter failed 204, inter failed 3, rect failed]", heard.toString());
        // Both networks failed, so nothing is loaded and showInterstitial starts no activity.
        assertTrue(!FenroNorInterstitial.isLoaded());
        FenroNorInterstitial.showInterstitial();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moreAppsOpensPageWithHeadersOnlyWhenUrlCameAndAFreshOneEachTime() {
        FenroNorMoreApp.setMoreAppListener(new FenroNorMoreApp.MoreAppListener() {
            public void onMoreAppAdLoaded() { heard.add("more loaded"); }
            public void onMoreAppAdFailedToLoad(int errorCode) { heard.add("more failed " + errorCode); }
            public void onMoreAppAdOpened() { heard.add("more opened"); }
            public void onMoreAppAdClicked() { }
            public void onMoreAppAdClosed() { }
        });
        // Before any url arrives, Show starts nothing; errorCode still holds 1 from setUp, and the
        // list checked below begins with that failure.
        FenroNorMoreApp.Show();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once a url is stored, Show starts the FenroNorMoreApp screen.
        api.FenroNorMoreAppUrl("https://ads.example/more", 0, "{}");
        FenroNorMoreApp.Show();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FenroNorMoreApp.class.getName(), started.getComponent().getClassName());
        // The started intent is built into a real activity so that its creation sets up the static
        // page view read next.
        ActivityController<FenroNorMoreApp> first = Robolectric.buildActivity(FenroNorMoreApp.class, started).setup();
        ShadowWebView page = shadowOf(FenroNorMoreApp.FenroNorMoreAppView);
        assertEquals("https://ads.example/more", page.getLastLoadedUrl());
        assertEquals("app-key", page.getLastAdditionalHttpHeaders().get("Appunique-Key"));
        assertTrue(page.getLastAdditionalHttpHeaders().containsKey("Device-Id"));
        assertEquals("[more failed 1, more loaded, more opened]", heard.toString());

        // closed and opened again: a new page on the new screen
        first.destroy();
        FenroNorMoreApp again = Robolectric.buildActivity(FenroNorMoreApp.class, started).setup().get();
        assertSame(again, FenroNorMoreApp.FenroNorMoreAppView.getContext());
        // a failed request is reported as failed only
        heard.clear();
        // With a failing errorCode, loadMoreApp reports the failure and no loaded or opened
        // callback.
        FenroNorMoreApp.errorCode = 2;
        FenroNorMoreApp.loadMoreApp();
        assertEquals("[more failed 2]", heard.toString());
    }

    @Test
    public void adClicksOnLinksNoAppOpensDoNotThrow() {
        // With activity checking on, starting an intent that nothing resolves throws, so these
        // clicks pass only if the handlers cope with that.
        shadowOf(activity.getApplication()).checkActivities(true);
        new GAZBanner.BannerJavascriptInterface().onBannerAdClicked("market://details?id=com.example.other");
        Robolectric.buildActivity(FenroNorMoreApp.class).setup();
        new FenroNorMoreApp.MoreAppJavascriptInterface().onMoreAppAdClicked("market://details?id=com.example.other");
    }

    @Test
    public void dataAccessAnswersFromDeviceAndApp() throws Exception {
        // Answers come from the device, the locale and the key given at initialisation.
        DataAccess data = new DataAccess(activity);
        assertEquals(Build.MODEL, data.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, data.getDeviceOSVersion());
        assertEquals(Locale.getDefault().getDisplayLanguage(), data.getDeviceLanguage());
        assertEquals(Locale.getDefault().getDisplayCountry(), data.getDeviceCountry());
        assertEquals("app-key", data.getUniqueKey());
        assertEquals("true", data.getFacebook());
        assertEquals("true", data.getApplovin());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Sizes are in dp, truncated: 1080 px at density 2.625 gives 411.
        assertEquals((int) (metrics.widthPixels / metrics.density), data.getwidth());
        assertEquals((int) (metrics.heightPixels / metrics.density), data.getHeight());
        // Portrait only when the width is strictly less than the height, so a square screen
        // reports landscape.
        assertEquals(metrics.widthPixels < metrics.heightPixels ? "portrait" : "landscape", data.getOreintation());
        // The device id is filled in the background, so the test waits until it leaves "NoValue".
        while (data.getDeviceId().equals("NoValue")) {
            Thread.sleep(5);
        }
        assertEquals("00000000-0000-0000-0000-000000000000", data.getDeviceId());
        assertTrue(!data.getLimitAdTracking());
    }
}
