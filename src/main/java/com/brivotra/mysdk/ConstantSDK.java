/*
 * String constants for the rest of the package: two key names, plus three enums whose getValue
 * returns the string each constant was built with.
 */
package com.brivotra.mysdk;

public class ConstantSDK {

    public static final String IS_FIRST_LAUNCH = "isFirstLaunch";
    public static final String IS_RATING = "isRating";

    public enum StorePackageName {
        /**
         * Each value is the package name of an app store's installer.
         */
        GOOGLE_PLAY("com.android.vending"),
        SAMSUNG_GALAXY("com.sec.android.app.samsungapps"),
        AMAZON_APP("com.amazon.venezia"),
        AMAZON_UNDERGROUND("com.amazon.mShop.android");

        private String value;

        StorePackageName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum InstallerType {
        /**
         * These are short labels. BROWSER has no match in StorePackageName, and AMAZON_UNDERGROUND
         * has no match here, so the two enums do not map one to one.
         */
        GOOGLE_PLAY("play_store"),
        SAMSUNG_GALAXY("samsung_galaxy"),
        AMAZON_APP("amazon_app_store"),
        BROWSER("browser");

        private String value;

        InstallerType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum ResType {
        /**
         * Holds the Android resource type name used for drawables.
         */
        DRAWABLE("drawable");

        private String value;

        ResType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
