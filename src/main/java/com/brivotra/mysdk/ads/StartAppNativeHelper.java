package com.brivotra.mysdk.ads;

import android.app.Activity;

import com.brivotra.mysdk.tracking.Logging;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.ArrayList;

/**
 * Loads one StartApp native ad and hands it to the listener on the main thread. Nothing is
 * reported when no ad arrives.
 */
public class StartAppNativeHelper {

    public static final String TAG = StartAppNativeHelper.class.getSimpleName();

    private Activity mContext;
    private StartAppNativeAd mStartAppNativeAd;
    private StartAppNativeHelperListener mListener;

    public interface StartAppNativeHelperListener {
        void onNativeAdAlready(NativeAdDetails ad);
    }

    public StartAppNativeHelper(Activity context) {
        mContext = context;
        mStartAppNativeAd = new StartAppNativeAd(context);
    }

    public void addStartAppHelperListener(StartAppNativeHelperListener listener) {
        mListener = listener;
    }

    public void requestNativeAd() {
        mStartAppNativeAd.loadAd(new NativeAdPreferences().setAdsNumber(1), new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                ArrayList<NativeAdDetails> ads = mStartAppNativeAd.getNativeAds();
                if (ads == null || ads.isEmpty() || mListener == null) {
                    return;
                }
                final NativeAdDetails adDetails = ads.get(0);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onNativeAdAlready(adDetails);
                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                Logging.writeErrorLog(TAG, "No native ad received");
            }
        });
    }
}
