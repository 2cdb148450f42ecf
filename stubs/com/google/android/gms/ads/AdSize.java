// Stand-in for the Google Mobile Ads SDK (not served): an ad size in dp.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int mWidth;
    private final int mHeight;

    /**
     * Width and height in dp.
     */
    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
