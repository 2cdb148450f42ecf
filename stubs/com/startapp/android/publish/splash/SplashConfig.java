// Stand-in for the StartApp SDK (not served): splash settings, kept but never shown.
package com.startapp.android.publish.splash;

public class SplashConfig {
    private Theme mTheme;
    private int mCustomScreen;

    public enum Theme {
        USER_DEFINED
    }

    public SplashConfig() {
    }

    public SplashConfig setTheme(Theme theme) {
        mTheme = theme;
        return this;
    }

    public SplashConfig setCustomScreen(int layoutId) {
        mCustomScreen = layoutId;
        return this;
    }
}
