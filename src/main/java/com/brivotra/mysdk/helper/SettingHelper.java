package com.brivotra.mysdk.helper;

import android.content.Context;

import com.brivotra.mysdk.ads.ConfigAds;
import com.brivotra.mysdk.model.AdConfigItem;
import com.brivotra.mysdk.tracking.Logging;

import java.io.File;

public class SettingHelper {

    public static final String TAG = SettingHelper.class.getSimpleName();

    /**
     * Loads the ad switches pushed last time, stored as raw JSON in the internal file named
     * "AdConfigItem". Without that file ConfigAds keeps its defaults; keys missing from the JSON
     * keep their current values.
     */
    public static void initAds(Context context) {
        File file = new File(context.getFilesDir(), AdConfigItem.class.getSimpleName());
        String json = FileHelper.readExternalFile(context, file.getAbsolutePath());
        if (json == null) {
            return;
        }
        try {
            AdConfigItem item = new JsonHelper(context).mapJsonToObject(json, AdConfigItem.class);
            ConfigAds.hasAd = item.isHasAd();
            ConfigAds.admobOn = item.isAdmobOn();
            ConfigAds.admobBannerOn = item.isAdmobBannerOn();
            ConfigAds.admobInterstitialOn = item.isAdmobInterstitialOn();
            ConfigAds.admobNativeOn = item.isAdmobNativeOn();
            ConfigAds.startAppOn = item.isStartAppOn();
            ConfigAds.startAppBannerOn = item.isStartAppBanner();
            ConfigAds.startAppInterstitialOn = item.isStartAppInterstitial();
            ConfigAds.startAppNativeOn = item.isStartAppNative();
            ConfigAds.startAppSplashOn = item.isStartAppSplash();
            ConfigAds.mobileCoreOn = item.isMobileCoreOn();
            ConfigAds.interstitialRate = item.getInterstitialRate();
        } catch (Exception ex) {
            Logging.writeErrorLog(TAG, ex.toString());
        }
    }
}
