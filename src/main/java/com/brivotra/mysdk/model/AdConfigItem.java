package com.brivotra.mysdk.model;

import com.brivotra.mysdk.ads.ConfigAds;

/**
 * Ad switches as pushed (a push JSON carrying "startAppBanner"). Each field starts at the current
 * ConfigAds value, so a key missing from the JSON leaves that switch as it is.
 */
public class AdConfigItem {

    private boolean hasAd = ConfigAds.hasAd;
    private boolean admobOn = ConfigAds.admobOn;
    private boolean admobBannerOn = ConfigAds.admobBannerOn;
    private boolean admobInterstitialOn = ConfigAds.admobInterstitialOn;
    private boolean admobNativeOn = ConfigAds.admobNativeOn;
    private boolean startAppOn = ConfigAds.startAppOn;
    private boolean startAppBanner = ConfigAds.startAppBannerOn;
    private boolean startAppInterstitial = ConfigAds.startAppInterstitialOn;
    private boolean startAppNative = ConfigAds.startAppNativeOn;
    private boolean startAppSplash = ConfigAds.startAppSplashOn;
    private boolean mobileCoreOn = ConfigAds.mobileCoreOn;
    private int interstitialRate = ConfigAds.interstitialRate;

    public boolean isHasAd() {
        return hasAd;
    }

    public boolean isAdmobOn() {
        return admobOn;
    }

    public boolean isAdmobBannerOn() {
        return admobBannerOn;
    }

    public boolean isAdmobInterstitialOn() {
        return admobInterstitialOn;
    }

    public boolean isAdmobNativeOn() {
        return admobNativeOn;
    }

    public boolean isStartAppOn() {
        return startAppOn;
    }

    public boolean isStartAppBanner() {
        return startAppBanner;
    }

    public boolean isStartAppInterstitial() {
        return startAppInterstitial;
    }

    public boolean isStartAppNative() {
        return startAppNative;
    }

    public boolean isStartAppSplash() {
        return startAppSplash;
    }

    public boolean isMobileCoreOn() {
        return mobileCoreOn;
    }

    public int getInterstitialRate() {
        return interstitialRate;
    }
}
