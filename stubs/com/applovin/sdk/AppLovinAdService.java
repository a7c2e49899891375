// Stand-in for AppLovin's AppLovinAdService: never fills; tells the listener so on the main looper.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public final class AppLovinAdService {

    /** AppLovin's "no fill" error code. */
    private static final int NO_FILL = 204;

    AppLovinAdService() {
    }

    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.failedToReceiveAd(NO_FILL);
                }
            }
        });
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        // Ignores zoneId, unlike AppLovin, which loads for that zone.
        loadNextAd(AppLovinAdSize.INTERSTITIAL, listener);
    }
}
