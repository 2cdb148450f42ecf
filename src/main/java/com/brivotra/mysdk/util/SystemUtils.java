package com.brivotra.mysdk.util;

import android.content.Context;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.brivotra.mysdk.ConstantSDK;

public class SystemUtils {

    /**
     * True only when the app was installed by one of the app stores of
     * ConstantSDK.StorePackageName.
     */
    public static boolean isInstalledViaStore(Context context) {
        String installer = getPackageInstallerName(context);
        for (ConstantSDK.StorePackageName store : ConstantSDK.StorePackageName.values()) {
            if (store.getValue().equals(installer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The package name of the app that installed this one, or null (e.g. sideloaded).
     */
    public static String getPackageInstallerName(Context context) {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    /**
     * The InstallerType label of the store with this installer package; BROWSER for any other
     * installer (and for a store without an InstallerType entry).
     */
    public static String getAppStoreName(Context context, String installerName) {
        for (ConstantSDK.StorePackageName store : ConstantSDK.StorePackageName.values()) {
            if (store.getValue().equals(installerName)) {
                for (ConstantSDK.InstallerType type : ConstantSDK.InstallerType.values()) {
                    if (type.name().equals(store.name())) {
                        return type.getValue();
                    }
                }
            }
        }
        return ConstantSDK.InstallerType.BROWSER.getValue();
    }

    /**
     * Store page of a package, for an ACTION_VIEW intent.
     */
    public static String getAppMarket(String packageName) {
        return "market://details?id=" + packageName;
    }

    /**
     * Store page of a package as a web link.
     */
    public static String getAppMarketLink(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
