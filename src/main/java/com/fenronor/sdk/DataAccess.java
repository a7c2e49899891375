/*
 * Gathers device, app, install-referrer, screen and advertising-id values into fields at
 * construction and exposes them to page script through getters marked for a WebView JavaScript
 * bridge. The constructor fills most fields at once, but the advertising id arrives later from a
 * background thread and the referrer from a service callback, so a getter called soon after
 * construction can still return "NoValue". DeviceId, UniqueKey, Oreintation and the screen size
 * are static and shared with other classes; GAZBanner, for example, sends DeviceId and UniqueKey
 * as request headers. setScreenSize reads the current activity's resources, so that activity must
 * already be set when this class is constructed.
 */
package com.fenronor.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

import static android.content.ContentValues.TAG;
import static com.fenronor.sdk.GAZSdkChecker.isApplovin;
import static com.fenronor.sdk.GAZSdkChecker.isFacebook;
import static com.fenronor.sdk.gameadzonesdk.Get_Current_Activity;

public class DataAccess {

    /**
     * Kept as a field so the listener callback can read the referrer from the same client and then
     * end its connection.
     */
    public InstallReferrerClient referrerClient;
    public String SdkVersion = "1.0";
    /**
     * Static and volatile because the background advertising-id thread writes it while other
     * classes such as GAZBanner read it. It stays "NoValue" until that thread finishes, and for
     * good if the lookup throws.
     */
    public static volatile String DeviceId = "NoValue";
    public volatile boolean LimitAdTracking = false;
    public String DeviceOSVersion = "NoValue";
    public String DeviceModel = "NoValue";
    public String DeviceLanguage = "NoValue";
    public String DeviceCountry = "NoValue";
    public int AppVersionCode = 1;
    public String AppVersionName = "NoValue";
    public String AppPackageName = "NoValue";
    /**
     * Volatile because the referrer callback writes it after the constructor has returned.
     */
    public volatile String ReferrerSource = "NoValue";
    public String ReferrerMedium = "NoValue";
    public String ReferrerContent = "NoValue";
    public String ReferrerCampaign = "NoValue";
    public String ReferrerKeyWord = "NoValue";
    /**
     * Never assigned in this class, but GAZBanner sends it as a request header, so it has to be
     * set elsewhere before a banner request.
     */
    public static String UniqueKey = "NoValue";
    public final Context mContext;
    public static String Oreintation = "NoValue";
    /**
     * Screen size in density-independent units, filled by setScreenSize.
     */
    public static int Width, height;

    /**
     * The two asynchronous setters return before their values arrive, and setScreenSize at the end
     * dereferences the current activity.
     */
    public DataAccess(Context context) {
        this.mContext = context;
        setDeviceId();
        setDeviceModel();
        setDeviceOSVersion();
        setDeviceLanguage();
        setDeviceCountry();
        setAppVersionCode();
        setAppVersionName();
        setAppPackageName();
        setInstallReferrer();
        setOreintation();
        setScreenSize();

    }

    /**
     * Assigns a constant instead of querying the host app's package, so every host reports the
     * same value; the version name and version code setters below also assign constants.
     */
    private void setAppPackageName() {
        AppPackageName = "com.fenronor.sdk";
    }

    private void setAppVersionName() {
        AppVersionName = "1.0";
    }

    private void setAppVersionCode() {
        AppVersionCode = 1;
    }

    /**
     * Locale display names are localized words, not codes; a German default locale, for example,
     * gives "Deutsch" rather than "de".
     */
    private void setDeviceLanguage() {
        DeviceLanguage = Locale.getDefault().getDisplayLanguage();
    }

    private void setDeviceCountry() {
        DeviceCountry = Locale.getDefault().getDisplayCountry();
    }

    private void setDeviceOSVersion() {
        DeviceOSVersion = Build.VERSION.RELEASE;
    }

    private void setDeviceModel() {
        DeviceModel = Build.MODEL;
    }

    private void setDeviceId() {
        // The advertising id lookup must not run on the main thread
        new Thread() {
            public void run() {
                try {
                    AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                    String advertId = advertisingIdInfo.getId();
                    DeviceId = advertId;
                    Log.e(TAG, advertId);
                    // Written after DeviceId, so a reader can briefly see the new id paired with
                    // the old false flag. Any exception, including a missing Play services client,
                    // is swallowed and leaves both fields at their defaults.
                    LimitAdTracking = advertisingIdInfo.isLimitAdTrackingEnabled();
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Only the OK response copies the referrer string into ReferrerSource; the other responses
     * leave it at "NoValue". Nothing in this class sets the medium, content, campaign or keyword
     * fields.
     */
    private void setInstallReferrer() {
        try {
            referrerClient = InstallReferrerClient.newBuilder(mContext).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established
                            try {
                                ReferrerDetails response = referrerClient.getInstallReferrer();
                                ReferrerSource = response.getInstallReferrer();
                                Log.e(TAG, ReferrerSource);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established
                            break;
                    }
                    // Runs after every response code, so the client is used for a single read.
                    referrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });

        } catch (Exception e) {
            // Catches failures in building or starting the client; the referrer then stays
            // "NoValue".
            e.printStackTrace();
        }
    }

    /**
     * Compares raw physical pixels from system resources. A 1080x2340 display gives "portrait". A
     * square display returns early and keeps the previous value, which is "NoValue" if the method
     * has never set it.
     */
    public static void setOreintation() {
        int w = Resources.getSystem().getDisplayMetrics().widthPixels;
        int h = Resources.getSystem().getDisplayMetrics().heightPixels;

        if (w > h) {
            Oreintation = "landscape";

        } else if (w < h) {
            Oreintation = "portrait";
        } else {
            return;
        }

    }

    /**
     * Converts pixels to dp by dividing by density and truncating. At density 2.75, 1080x2340 px
     * gives Width 392 and height 850. Unlike setOreintation, this uses the activity's resources
     * rather than the system's.
     */
    public static void setScreenSize() {
        DisplayMetrics displayMetrics = Get_Current_Activity.getResources().getDisplayMetrics();
        float realHeight = displayMetrics.heightPixels;
        float realDensity = displayMetrics.density ;
        Width = (int) (displayMetrics.widthPixels / realDensity);
        height = (int) (realHeight / realDensity);

    }

    /**
     * These getters become callable from page script once the object is added to a WebView as a
     * JavaScript interface. Each one returns the field's current value, so the asynchronous fields
     * can still read "NoValue".
     */
    @JavascriptInterface
    public int getHeight() {
        return height;
    }

    @JavascriptInterface
    public int getwidth() {
        return Width;
    }

    @JavascriptInterface
    public boolean getLimitAdTracking() {
        return LimitAdTracking;
    }

    @JavascriptInterface
    public String getSdkVersion() {
        return SdkVersion;
    }

    /**
     * Passes through a flag string held by GAZSdkChecker.
     */
    @JavascriptInterface
    public String getApplovin() {
        return isApplovin;
    }

    @JavascriptInterface
    public String getDeviceId() {
        return DeviceId;
    }

    @JavascriptInterface
    public String getDeviceModel() {
        return DeviceModel;
    }

    @JavascriptInterface
    public String getDeviceOSVersion() {
        return DeviceOSVersion;
    }

    @JavascriptInterface
    public String getDeviceLanguage() {
        return DeviceLanguage;
    }

    @JavascriptInterface
    public String getDeviceCountry() {
        return DeviceCountry;
    }

    @JavascriptInterface
    public int getAppVersionCode() {
        return AppVersionCode;
    }

    @JavascriptInterface
    public String getAppVersionName() {
        return AppVersionName;
    }

    @JavascriptInterface
    public String getAppPackageName() {
        return AppPackageName;
    }

    @JavascriptInterface
    public String getReferrerSource() {
        return ReferrerSource;
    }

    @JavascriptInterface
    public String getReferrerMedium() {
        return ReferrerMedium;
    }

    @JavascriptInterface
    public String getReferrerContent() {
        return ReferrerContent;
    }

    @JavascriptInterface
    public String getReferrerCampaign() {
        return ReferrerCampaign;
    }

    @JavascriptInterface
    public String getReferrerKeyword() {
        return ReferrerKeyWord;
    }

    @JavascriptInterface
    public String getUniqueKey() {
        return UniqueKey;
    }

    @JavascriptInterface
    public String getOreintation() {
        return Oreintation;
    }

    @JavascriptInterface
    public String getFacebook() {
        // Logs the flag before returning it.
        Log.e("getFacebook", String.valueOf(isFacebook));
        return isFacebook;
    }


}
