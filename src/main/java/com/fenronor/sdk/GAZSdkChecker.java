package com.fenronor.sdk;

/**
 * Finds out which ad network SDKs the host app carries; the answers ("true"/"false") go to the
 * server through {@link DataAccess}.
 */
public class GAZSdkChecker {

    public static String isFacebook = "false";
    public static String isApplovin = "false";

    public static void getFacebooksdk() {
        isFacebook = hasClass("com.facebook.ads.AdView");
    }

    public static void getAppLovinsdk() {
        isApplovin = hasClass("com.applovin.sdk.AppLovinSdk");
    }

    /**
     * Only looks the class up and never calls it. Found means the host app bundles that SDK. The
     * results are strings because they are sent on as text.
     */
    private static String hasClass(String className) {
        try {
            Class.forName(className);
            return "true";
        } catch (ClassNotFoundException e) {
            return "false";
        }
    }
}
