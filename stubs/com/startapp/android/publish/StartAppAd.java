// Stand-in for the StartApp SDK (not served): an interstitial that serves no ad.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.splash.SplashConfig;

/**
 * Every load fails: the listener gets onFailedToReceiveAd on the main thread, and there is never
 * an ad to show.
 */
public class StartAppAd extends Ad {
    private Context mContext;

    public enum AdMode {
        OFFERWALL
    }

    public StartAppAd(Context context) {
        mContext = context;
    }

    public void loadAd(AdMode adMode, final AdEventListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            });
        }
    }

    /**
     * Returns false: no ad was loaded, so none is shown.
     */
    public boolean showAd() {
        return false;
    }

    /**
     * No splash is shown; the activity carries on at once.
     */
    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig splashConfig) {
    }
}
