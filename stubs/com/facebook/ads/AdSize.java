// Stand-in for Facebook Audience Network's AdSize: the one size the SDK asks for.
package com.facebook.ads;

public final class AdSize {

    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize();

    private AdSize() {
    }
}
