// Stand-in for the Google Mobile Ads SDK (not served): an interstitial that never loads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Full-screen ad that is never loaded: isLoaded() stays false and show() does nothing.
 */
public class InterstitialAd {
    private Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * No ad is served, so nothing is reported.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
