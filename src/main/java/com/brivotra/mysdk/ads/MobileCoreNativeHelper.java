/*
 * Places MobileCore native ads in a ListView or GridView by wrapping the caller's adapter.
 * requestNativeAd installs a listener and asks the SDK to load native ads. When the ready event
 * for the default trigger arrives, displayNativeAds swaps the view's adapter for the SDK's
 * wrapping adapter, which has ad slots, and rewires item clicks. The listener is a single global
 * setting, so each request replaces the previous request's listener, and only the latest view gets
 * the ready callback.
 */
package com.brivotra.mysdk.ads;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.NativeAdsAdapter;

public class MobileCoreNativeHelper {
    public static final String TAG = MobileCoreNativeHelper.class.getSimpleName();

    /**
     * Synchronized on this helper instance only, so calls through different instances are not
     * ordered. When the flags are off, the view keeps its plain adapter untouched.
     */
    public synchronized void requestNativeAd(final Activity activity, final ListView listView, final BaseAdapter adapter, final int LAYOUT_NATIVE_AD, final AdapterView.OnItemClickListener listener) {
        if (!ConfigAds.hasAd || !ConfigAds.mobileCoreOn)
            return;
        // This is the same static setter MobileCoreHelper.init uses for its interstitial listener,
        // so its events are passed on to that one.
        MobileCore.setAdUnitEventListener(new AdUnitEventListener() {
            @Override
            public void onAdUnitEvent(MobileCore.AD_UNITS adUnits, EVENT_TYPE event_type, MobileCore.AD_UNIT_TRIGGER... ad_unit_triggers) {
                if (MobileCoreHelper.mInterstitialListener != null) {
                    MobileCoreHelper.mInterstitialListener.onAdUnitEvent(adUnits, event_type, ad_unit_triggers);
                }
                if (adUnits == MobileCore.AD_UNITS.NATIVE_ADS && event_type == EVENT_TYPE.AD_UNIT_READY) {
                    for (MobileCore.AD_UNIT_TRIGGER myTrigger : ad_unit_triggers) {
                        // Only the default trigger counts, the same one passed to loadAdUnit
                        // below; events under other triggers are ignored.
                        if (myTrigger.equals(MobileCore.AD_UNIT_TRIGGER.DEFAULT)) {
                            MobileCoreNativeHelper.this.displayNativeAds(activity, listView, adapter, LAYOUT_NATIVE_AD, listener);
                        }
                    }
                }
            }
        });
        MobileCore.setNativeAdsBannerSupport(false);
        MobileCore.loadAdUnit(MobileCore.AD_UNITS.NATIVE_ADS, MobileCore.AD_UNIT_TRIGGER.DEFAULT);
    }

    /**
     * Twin of the ListView version; it differs only in which displayNativeAds overload receives
     * the ready event.
     */
    public synchronized void requestNativeAd(final Activity activity, final GridView gridView, final BaseAdapter adapter, final int LAYOUT_NATIVE_AD, final AdapterView.OnItemClickListener listener) {
        if (!ConfigAds.hasAd || !ConfigAds.mobileCoreOn)
            return;
        MobileCore.setAdUnitEventListener(new AdUnitEventListener() {
            @Override
            public void onAdUnitEvent(MobileCore.AD_UNITS adUnits, EVENT_TYPE event_type, MobileCore.AD_UNIT_TRIGGER... ad_unit_triggers) {
                if (MobileCoreHelper.mInterstitialListener != null) {
                    MobileCoreHelper.mInterstitialListener.onAdUnitEvent(adUnits, event_type, ad_unit_triggers);
                }
                if (adUnits == MobileCore.AD_UNITS.NATIVE_ADS && event_type == EVENT_TYPE.AD_UNIT_READY) {
                    for (MobileCore.AD_UNIT_TRIGGER myTrigger : ad_unit_triggers) {
                        if (myTrigger.equals(MobileCore.AD_UNIT_TRIGGER.DEFAULT)) {
                            MobileCoreNativeHelper.this.displayNativeAds(activity, gridView, adapter, LAYOUT_NATIVE_AD, listener);
                        }
                    }
                }
            }
        });
        MobileCore.setNativeAdsBannerSupport(false);
        MobileCore.loadAdUnit(MobileCore.AD_UNITS.NATIVE_ADS, MobileCore.AD_UNIT_TRIGGER.DEFAULT);

    }

    private void displayNativeAds(Activity activity, ListView listView, BaseAdapter adapter, int LAYOUT_NATIVE_AD, AdapterView.OnItemClickListener listener) {
        // The view drops its current adapter before the wrapper is attached; the wrapper still
        // draws the caller's rows from that adapter.
        listView.setAdapter(null);

        NativeAdsAdapter nativeAdsAdapter = MobileCore.buildNativeAdsAdapter(
                activity,
                adapter,
                LAYOUT_NATIVE_AD,
                MobileCore.AD_UNIT_TRIGGER.DEFAULT);

        // A single ad slot at the top: list position 0 is the ad, and the caller's item 0 sits at
        // position 1.
        nativeAdsAdapter.setAdsPositions(0);
        listView.setAdapter(nativeAdsAdapter);
        // Clicks go through the native adapter's listener, since the ad row shifts the positions.
        listView.setOnItemClickListener(nativeAdsAdapter.createOnItemClickListener(listener));
    }

    private void displayNativeAds(Activity activity, GridView gridView, BaseAdapter adapter, int LAYOUT_NATIVE_AD, AdapterView.OnItemClickListener listener) {
        gridView.setAdapter(null);
        NativeAdsAdapter nativeAdsAdapter = MobileCore.buildNativeAdsAdapter(activity, adapter, LAYOUT_NATIVE_AD, MobileCore.AD_UNIT_TRIGGER.DEFAULT);
        // Grid slots at 0 and 2: position 1 shows caller item 0, and position 3 shows caller item
        // 1.
        nativeAdsAdapter.setAdsPositions(0, 2);
        gridView.setAdapter(nativeAdsAdapter);
        gridView.setOnItemClickListener(nativeAdsAdapter.createOnItemClickListener(listener));
    }
}
