/*
 * Static wrappers around the Google Mobile Ads SDK for interstitial, banner and native-style ads,
 * each stopped by the ConfigAds flags before any SDK call. Interstitial calls also pass a random
 * draw against a threshold the caller gives. An interstitial can be preloaded with
 * loadInterstitial and shown later with the four-argument showInterstitial, or loaded and shown in
 * one step with the three-argument one. Every request is built with the emulator marked as a test
 * device.
 */
package com.brivotra.mysdk.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.Random;

public class AdmobHelper {

    public static final String TAG = AdmobHelper.class.getSimpleName();

    private static String ADMOB_APP_ID;

    /**
     * The app id is stored even when ads are off; the SDK is initialized only when both flags are
     * set.
     */
    public static void init(Activity context, String app_id) {
        ADMOB_APP_ID = app_id;
        if (ConfigAds.hasAd && ConfigAds.admobOn) {
            MobileAds.initialize(context, ADMOB_APP_ID);
        }
    }

    public static InterstitialAd loadInterstitial(Context context, String pub_id, int random, AdListener listener) {
        if (!ConfigAds.hasAd || !ConfigAds.admobOn || !ConfigAds.admobInterstitialOn)
            return null;

        // nextInt(10) yields 0 to 9, and the call goes on only when the draw is at most random, so
        // the chance is (random+1)/10. For example, random 4 lets 5 calls in 10 through, 9 or more
        // lets every call through, and a negative value blocks all.
        int rand = new Random().nextInt(10);
        if (rand > random)
            return null;

        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(pub_id);
        interstitialAd.setAdListener(listener);
        requestNewInterstitial(interstitialAd);

        // The returned ad is still loading; a later showInterstitial checks isLoaded before
        // showing it. Null comes back when the flags or the draw rule it out.
        return interstitialAd;
    }

    public static boolean showInterstitial(Context context, int random, InterstitialAd interstitialAd, AdListener listener) {
        if (!ConfigAds.hasAd || !ConfigAds.admobOn || !ConfigAds.admobInterstitialOn)
            return false;

        // This draw is separate from the one in loadInterstitial, so a preloaded ad can still be
        // skipped here.
        int rand = new Random().nextInt(10);
        if (rand > random)
            return false;

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // Replaces the listener that was attached at load time.
            interstitialAd.setAdListener(listener);
            interstitialAd.show();
            return true;
        }

        return false;
    }

    public static void showInterstitial(Context context, String pub_id, int random) {
        if (!ConfigAds.hasAd || !ConfigAds.admobOn || !ConfigAds.admobInterstitialOn) {
            return;
        }
        int rand = new Random().nextInt(10);
        if (rand > random)
            return;

        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(pub_id);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad shows as soon as loading finishes, which can be any time after this
                // method returns; a failed load shows nothing.
                interstitialAd.show();
            }

            @Override
            public void onAdClosed() {
            }
        });
        requestNewInterstitial(interstitialAd);
    }

    private static void requestNewInterstitial(InterstitialAd interstitialAd) {
        // Marking the emulator as a test device makes it receive test ads rather than live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        interstitialAd.loadAd(adRequest);
    }

    public static void showBanner(AdView mAdView) {
        if (!ConfigAds.hasAd || !ConfigAds.admobOn || !ConfigAds.admobBannerOn)
            return;

        if (mAdView == null)
            return;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mAdView.loadAd(adRequest);
        // The view is made visible only once flags allow and loading has started; otherwise it
        // keeps whatever visibility it already had.
        mAdView.setVisibility(View.VISIBLE);
    }

    public static void showNative(NativeExpressAdView nativeAdView) {
        if (!ConfigAds.hasAd || !ConfigAds.admobOn || !ConfigAds.admobNativeOn)
            return;

        if (nativeAdView == null)
            return;

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        // Unlike showBanner, this leaves visibility alone and is gated by the native flag, not the
        // banner flag.
        nativeAdView.loadAd(adRequest);
    }

    public static void showNative(AdView nativeAdView) {
        if (!ConfigAds.hasAd || !ConfigAds.admobOn || !ConfigAds.admobNativeOn)
            return;

        if (nativeAdView == null)
            return;

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        // Same steps as the overload above, for an AdView placed in a native slot.
        nativeAdView.loadAd(adRequest);
    }
}
