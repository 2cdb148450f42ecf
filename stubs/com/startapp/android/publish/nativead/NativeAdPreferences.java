// Stand-in for the StartApp SDK (not served): native ad request settings.
package com.startapp.android.publish.nativead;

public class NativeAdPreferences {
    private int mAdsNumber = 1;

    public NativeAdPreferences() {
    }

    public NativeAdPreferences setAdsNumber(int adsNumber) {
        mAdsNumber = adsNumber;
        return this;
    }
}
