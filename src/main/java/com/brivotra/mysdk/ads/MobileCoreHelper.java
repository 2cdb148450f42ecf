/*
 * Runs the MobileCore interstitial. init registers a listener that keeps one interstitial loaded
 * under the button-click trigger, and showAd shows it when it is ready. The static flag mAdAlready
 * carries that ready state: the listener sets it and showAd clears it. init must therefore run
 * before showAd can show anything.
 */
package com.brivotra.mysdk.ads;

import android.app.Activity;

import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.MobileCore;
import com.brivotra.mysdk.tracking.Logging;

import java.util.Random;

public class MobileCoreHelper {

    public static final String TAG = MobileCoreHelper.class.getSimpleName();

    private static String mDevHash;
    /**
     * True while a button-click interstitial is ready and not yet shown.
     */
    private static boolean mAdAlready = false;
    // MobileCore holds one listener; MobileCoreNativeHelper's passes the interstitial's events on to it.
    static AdUnitEventListener mInterstitialListener;

    public static void init(Activity context, String hash) {
        mDevHash = hash;

        mInterstitialListener = new AdUnitEventListener() {
            @Override
            public void onAdUnitEvent(MobileCore.AD_UNITS adUnits, EVENT_TYPE event_type, MobileCore.AD_UNIT_TRIGGER... ad_unit_triggers) {
                // Events form a chain: init succeeded starts a load, ready sets the flag, and
                // dismissed starts the next load, so another ad is waiting after each one is
                // shown.
                if (adUnits == MobileCore.AD_UNITS.INTERSTITIAL && event_type == EVENT_TYPE.AD_UNIT_INIT_SUCCEEDED) {
                    MobileCore.loadAdUnit(MobileCore.AD_UNITS.INTERSTITIAL, MobileCore.AD_UNIT_TRIGGER.BUTTON_CLICK);
                } else if (adUnits == MobileCore.AD_UNITS.INTERSTITIAL && event_type == EVENT_TYPE.AD_UNIT_READY) {
                    for (MobileCore.AD_UNIT_TRIGGER myTrigger : ad_unit_triggers) {
                        if (myTrigger.equals(MobileCore.AD_UNIT_TRIGGER.BUTTON_CLICK)) {
                            mAdAlready = true;
                        }
                    }
                } else if (adUnits == MobileCore.AD_UNITS.INTERSTITIAL && event_type == EVENT_TYPE.AD_UNIT_DISMISSED) {
                    for (MobileCore.AD_UNIT_TRIGGER myTrigger : ad_unit_triggers) {
                        if (myTrigger.equals(MobileCore.AD_UNIT_TRIGGER.BUTTON_CLICK)) {
                            MobileCore.loadAdUnit(MobileCore.AD_UNITS.INTERSTITIAL, MobileCore.AD_UNIT_TRIGGER.BUTTON_CLICK);
                        }
                    }
                }
            }
        };
        MobileCore.setAdUnitEventListener(mInterstitialListener);

        // Unlike showAd, this is not gated by ConfigAds. The listener is already in place here,
        // and the first load starts only from its init-succeeded branch.
        MobileCore.init(context, mDevHash, MobileCore.LOG_TYPE.PRODUCTION,
                MobileCore.AD_UNITS.INTERSTITIAL,
                MobileCore.AD_UNITS.NATIVE_ADS);
    }


    public static void showAd(Activity context) {
        if (!ConfigAds.hasAd || !ConfigAds.mobileCoreOn)
            return;

        int rand = new Random().nextInt(10);
        if (rand <= 7) {  // 80% of time showing ad.
            Logging.writeLog(TAG, "" + rand);
            // The flag is cleared before showing, so a repeat call does not show the same ad; the
            // next one becomes ready only after the dismissed event reloads.
            if (mAdAlready) {
                mAdAlready = false;
                MobileCore.showInterstitial(context, MobileCore.AD_UNIT_TRIGGER.BUTTON_CLICK, null);
            }

        }
    }
}
