package com.brivotra.mysdk;

/**
 * Library-wide settings, set by the app at start.
 */
public class ConfigAppSDK {

    /**
     * Debug builds print the plain logs of Logging.writeLog; error logs are printed always.
     */
    public static boolean isDebug = false;
}
