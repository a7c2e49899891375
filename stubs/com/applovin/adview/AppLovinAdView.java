// Stand-in for AppLovin's AppLovinAdView: an empty view that never fills; tells its listener so on the main looper.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends RelativeLayout {

    /** AppLovin's "no fill" error code. */
    private static final int NO_FILL = 204;

    private AppLovinAdLoadListener adLoadListener;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        adLoadListener = listener;
    }

    /** The failure is posted, so a listener set right after loadNextAd still hears it. */
    public void loadNextAd() {
        // Always reports no fill, unlike AppLovin's view, which requests an ad.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adLoadListener != null) {
                    adLoadListener.failedToReceiveAd(NO_FILL);
                }
            }
        });
    }
}
