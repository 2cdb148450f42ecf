package com.brivotra.mysdk.ads;

/**
 * Switches read by the ad helpers. hasAd is the master switch and each network has its own on
 * switch plus one per ad format. SettingHelper.initAds overwrites them from pushed settings.
 */
public class ConfigAds {

    public static boolean hasAd = true;

    public static boolean admobOn = true;
    public static boolean admobBannerOn = true;
    public static boolean admobInterstitialOn = true;
    public static boolean admobNativeOn = true;

    public static boolean startAppOn = false;
    public static boolean startAppBannerOn = false;
    public static boolean startAppInterstitialOn = false;
    public static boolean startAppNativeOn = false;
    public static boolean startAppSplashOn = false;

    public static boolean mobileCoreOn = false;

    /**
     * Threshold 0..9 for the interstitial draw: an ad goes ahead when nextInt(10) is not above it.
     */
    public static int interstitialRate = 7;
}
