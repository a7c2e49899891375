// Stand-in for AppLovin's AppLovinAd: the stand-in SDK never makes one.
package com.applovin.sdk;

public interface AppLovinAd {
}
