// Stand-in for the MobileCore ad SDK (not served): no ad unit ever becomes ready.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.widget.BaseAdapter;

/**
 * Init and load requests are accepted, but no event is ever sent to the listener, so no
 * interstitial is shown and no native ad enters a list.
 */
public class MobileCore {
    private static AdUnitEventListener mAdUnitEventListener;

    public enum AD_UNITS {
        INTERSTITIAL,
        NATIVE_ADS
    }

    public enum AD_UNIT_TRIGGER {
        BUTTON_CLICK,
        DEFAULT
    }

    public enum LOG_TYPE {
        PRODUCTION
    }

    private MobileCore() {
    }

    public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
    }

    public static void setAdUnitEventListener(AdUnitEventListener listener) {
        mAdUnitEventListener = listener;
    }

    public static void loadAdUnit(AD_UNITS adUnit, AD_UNIT_TRIGGER trigger) {
    }

    public static void setNativeAdsBannerSupport(boolean support) {
    }

    public static void showInterstitial(Activity activity, AD_UNIT_TRIGGER trigger, Object callback) {
    }

    /**
     * Wraps the adapter; with no ads its rows are shown unchanged.
     */
    public static NativeAdsAdapter buildNativeAdsAdapter(Activity activity, BaseAdapter adapter, int adLayoutId, AD_UNIT_TRIGGER trigger) {
        return new NativeAdsAdapter(adapter);
    }
}
