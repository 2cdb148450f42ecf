package com.brivotra.mysdk.tracking;

import android.util.Log;

import com.brivotra.mysdk.ConfigAppSDK;

/**
 * Thin wrapper over android.util.Log. A null message is printed as "null" instead of throwing.
 */
public class Logging {

    public static void writeLog(String tag, String msg) {
        if (ConfigAppSDK.isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void writeErrorLog(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
