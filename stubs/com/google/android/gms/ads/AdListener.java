// Stand-in for the Google Mobile Ads SDK (not served): ad callbacks, none of which is ever called.
package com.google.android.gms.ads;

/**
 * Callbacks are no-ops so that a subclass overrides only the ones it needs.
 */
public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
