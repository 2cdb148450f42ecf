// Stand-in for the Google Mobile Ads SDK (not served): an empty banner view that serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Banner view. It has no child, so it shows nothing; a load request is accepted and no ad ever
 * arrives.
 */
public class AdView extends FrameLayout {
    private AdSize mAdSize;
    private String mAdUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /**
     * No ad is served, so nothing is shown and nothing is reported.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
