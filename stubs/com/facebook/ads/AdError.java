// Stand-in for Facebook Audience Network's AdError: carries nothing beyond its kind.
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError(1001, "No fill");

    /**
     * Drops both arguments; Facebook's AdError keeps them.
     */
    public AdError(int errorCode, String errorMessage) {
    }
}
