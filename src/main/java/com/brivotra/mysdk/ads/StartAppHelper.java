/*
 * Static wrappers around the StartApp SDK for a splash screen, an interstitial-style ad and
 * banners, gated by ConfigAds flags. Splash and interstitial also pass a random draw against a
 * threshold. init stores both ids and, only when ads are on, initializes the SDK and creates the
 * shared StartAppAd. showInterstitial uses that shared object, and getInstance returns it.
 */
package com.brivotra.mysdk.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.splash.SplashConfig;

import java.util.Random;

public class StartAppHelper {

    public static final String TAG = StartAppHelper.class.getSimpleName();

    private static String START_APP_ACC_ID;
    private static String START_APP_APP_ID;
    /**
     * Stays null until init runs with both flags on.
     */
    private static StartAppAd mStartAppAd;

    public static void init(Activity context, String dev_id, String app_id) {
        START_APP_ACC_ID = dev_id;
        START_APP_APP_ID = app_id;
        if (ConfigAds.hasAd && ConfigAds.startAppOn) {
            StartAppSDK.init(context, START_APP_ACC_ID, START_APP_APP_ID, true);
            mStartAppAd = new StartAppAd(context);
        }
    }

    public static void showSplash(Activity context, Bundle savedInstanceState, int layout_id, int random) {
        if (!ConfigAds.hasAd || !ConfigAds.startAppOn || !ConfigAds.startAppSplashOn)
            return;

        // Same draw as the AdmobHelper interstitial: random 7 lets 8 of 10 calls through.
        int rand = new Random().nextInt(10);
        if (rand > random)
            return;

        // The splash uses the caller's layout resource as its screen, through the user-defined
        // theme.
        StartAppAd.showSplash(context, savedInstanceState,
                new SplashConfig()
                        .setTheme(SplashConfig.Theme.USER_DEFINED)
                        .setCustomScreen(layout_id));
    }

    public static void showInterstitial(int random) {
        if (!ConfigAds.hasAd || !ConfigAds.startAppOn || !ConfigAds.startAppInterstitialOn)
            return;
        int rand = new Random().nextInt(10);
        if (rand > random)
            return;
        // If init never ran, or ran with flags off, nothing is loaded and the call does nothing.
        if (mStartAppAd != null) {
            // Loads in OFFERWALL mode and shows the ad as soon as it arrives; a failed load is
            // ignored.
            mStartAppAd.loadAd(StartAppAd.AdMode.OFFERWALL, new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    mStartAppAd.showAd();
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {

                }
            });
        }
    }

    public static void showBanner(Banner banner) {
        if (!ConfigAds.hasAd || !ConfigAds.startAppOn || !ConfigAds.startAppBannerOn)
            return;

        // Only the banner's parent changes visibility, and that parent is cast to View.
        if (banner != null)
            ((View) banner.getParent()).setVisibility(View.VISIBLE);
    }

    public static StartAppAd getInstance(Activity context) {
        // Initializes lazily with the stored ids, which are null if init was never called. With
        // flags off, no ad is created and null is still returned.
        if (mStartAppAd == null)
            StartAppHelper.init(context, START_APP_ACC_ID, START_APP_APP_ID);
        return mStartAppAd;
    }
}
