// Stand-in for the Google Mobile Ads SDK (not served): an ad request that carries nothing.
package com.google.android.gms.ads;

/**
 * Built by {@link Builder}; the stand-in views and interstitials never act on it.
 */
public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
