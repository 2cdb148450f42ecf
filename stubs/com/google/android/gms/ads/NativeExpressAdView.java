// Stand-in for the Google Mobile Ads SDK (not served): an empty native express view that serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Native express ad view. It has no child, so it shows nothing; a load request never ends in an
 * ad, so the listener's onAdLoaded is never called.
 */
public class NativeExpressAdView extends FrameLayout {
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * No ad is served, so nothing is shown and nothing is reported.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
