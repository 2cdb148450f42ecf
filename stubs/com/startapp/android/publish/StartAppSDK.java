// Stand-in for the StartApp SDK (not served): initialisation does nothing.
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {
    private StartAppSDK() {
    }

    public static void init(Activity activity, String devId, String appId, boolean returnAds) {
    }
}
