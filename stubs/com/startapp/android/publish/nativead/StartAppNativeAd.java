// Stand-in for the StartApp SDK (not served): a native ad request that serves no ad.
package com.startapp.android.publish.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;

import java.util.ArrayList;

/**
 * Every load fails: the listener gets onFailedToReceiveAd on the main thread and the ad list stays
 * empty.
 */
public class StartAppNativeAd extends Ad {
    private Context mContext;
    private final ArrayList<NativeAdDetails> mNativeAds = new ArrayList<>();

    public StartAppNativeAd(Context context) {
        mContext = context;
    }

    /**
     * Returns true: the request was accepted. Its failure is reported afterwards.
     */
    public boolean loadAd(NativeAdPreferences preferences, final AdEventListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailedToReceiveAd(StartAppNativeAd.this);
                }
            });
        }
        return true;
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return mNativeAds;
    }
}
